package equalizer;

import android.app.Activity;

import app.popup.MenuItem2;

import audio.AudioBoostController;
import audio.EqualizerState;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.equalizer.Effect;

import popup.SubMenuDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the equalizer's effects (custom, the built-in presets, the user's effects) with
 * the one in use checked; picking a row makes that effect the one in use.
 */
public class EqualizerPresetMenu extends SubMenuDialog {
    /** Icons of the built-in presets, indexed by effect index - 1. */
    public static final int[] PRESET_ICONS = {R.drawable.ic_equalizer_preset_normal,
            R.drawable.ic_equalizer_preset_classical, R.drawable.ic_equalizer_preset_dance,
            R.drawable.ic_equalizer_preset_flat, R.drawable.ic_equalizer_preset_folk,
            R.drawable.ic_equalizer_preset_heavy_metal, R.drawable.ic_equalizer_preset_hip_hop,
            R.drawable.ic_equalizer_preset_jazz, R.drawable.ic_equalizer_preset_pop,
            R.drawable.ic_equalizer_preset_rock};

    public EqualizerPresetMenu(Activity activity) {
        super(activity, true);
        setupMenu();
    }

    /** The icon of the effect at the index: save icon for custom, preset icon, or user effect icon. */
    public static int getIcon(int index) {
        if (index == 0) {
            return R.drawable.vector_equalizer_save;
        }
        if (index - 1 < PRESET_ICONS.length) {
            return PRESET_ICONS[index - 1];
        }
        return R.drawable.vector_effect_defined;
    }

    @Override
    protected List<MenuItem2> buildItems() {
        EqualizerState equalizer = AudioBoostController.getInstance().getEqualizer();
        List<Effect> effects = equalizer.getEffects();
        int current = equalizer.getPresetIndex();
        List<MenuItem2> items = new ArrayList<>();
        for (int i = 0; i < effects.size(); i++) {
            MenuItem2 item = MenuItem2.create(i, getIcon(i));
            item.setTitle(effects.get(i).getName());
            item.setChecked(i == current);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        AudioBoostController.getInstance().getEqualizer().selectEffect(item.getTitleId());
    }
}
