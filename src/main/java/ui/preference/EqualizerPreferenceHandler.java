/*
 * Shows the ten-band equalizer switch only when feature 1 is enabled and otherwise hides it. When
 * it is shown, the switch starts from the equalizer's current band mode, and each change is
 * forwarded to the equalizer.
 */
package ui.preference;

import android.view.View;

import audio.AudioBoostController;
import feature.FeatureUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.mine.videoplayer.R;

public class EqualizerPreferenceHandler extends BasePreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener {

    public EqualizerPreferenceHandler(BaseActivity activity) {
        super(activity);
        PreferenceItemView tenBandItem = activity.findViewById(R.id.preference_use_ten_bands);
        if (FeatureUtil.isFeatureEnabled(1)) {
            // Starts checked only in ten-band mode.
            tenBandItem.setDefaultValue(AudioBoostController.getInstance().getEqualizer().isTenBands());
            tenBandItem.setOnPreferenceChangedListener(this);
        } else {
            tenBandItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean on) {
        if (itemView.getId() == R.id.preference_use_ten_bands) {
            // Flips the mode instead of setting it from on, so the switch and the equalizer stay
            // in step only because the constructor seeded the switch from isTenBands().
            AudioBoostController.getInstance().getEqualizer().toggleTenBands();
        }
    }

}
