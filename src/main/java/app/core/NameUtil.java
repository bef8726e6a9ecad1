package app.core;

import com.prisario.mediaplayer.equalizer.Effect;

import java.util.List;

/**
 * Name checks for user-named things.
 */
public final class NameUtil {

    private NameUtil() {
    }

    /** Whether an effect of the list already has the name (case-insensitive, trimmed). */
    public static boolean containsName(String name, List<Effect> effects) {
        if (name == null || effects == null) {
            return false;
        }
        String wanted = name.trim();
        for (Effect effect : effects) {
            if (effect != null && effect.getName() != null && effect.getName().trim().equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }
}
