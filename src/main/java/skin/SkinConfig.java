package skin;

import java.util.ArrayList;
import java.util.List;

import app.theme.DayTheme;

/**
 * The skin configuration ThemeManager.getConfig returns: the picture themes the user added from
 * this device, shown at the front of the "All" theme group.
 */
public class SkinConfig {
    private final List<DayTheme> pictures = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public SkinConfig(List pictures) {
        if (pictures != null) {
            this.pictures.addAll(pictures);
        }
    }

    public List<DayTheme> getPictures() {
        return pictures;
    }
}
