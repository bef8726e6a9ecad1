/*
 * Handles the dark-mode, accent-color and shuffle-button rows. Clicks either open a dialog
 * fragment or, for dark mode, change the theme directly. onThemeChanged keeps the dark-mode row
 * selected to match the active theme. onEvent reacts to a shuffle-setting change by marking the
 * shuffle row with a red dot and resetting the floating view of every listening MainActivity.
 */
package ui.preference;

import android.view.View;

import fragment.AccentColorDialog;
import app.dialog.ShuffleSettingDialog;
import app.player.AudioController;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseActivityCallback;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.view.PreferenceItemView;
import com.mine.videoplayer.R;

import java.util.List;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeManager;

public class DarkModePreferenceHandler extends BasePreferenceHandler implements View.OnClickListener {
    private PreferenceItemView darkModeItem;
    private PreferenceItemView shuffleItem;

    public DarkModePreferenceHandler(BaseActivity activity) {
        super(activity);
        darkModeItem = activity.findViewById(R.id.preference_dark_mode);
        darkModeItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        shuffleItem = activity.findViewById(R.id.preference_shuffle_button);
        shuffleItem.setOnClickListener(this);
    }

    @Override
    public void onEvent(Object eventData) {
        if (eventData instanceof ShuffleSettingDialog.ShuffleChangedEvent) {
            shuffleItem.setRedDotVisible(true);
            // Scans every callback registered with AudioController and acts only on those that are
            // MainActivity instances; other callbacks are skipped.
            List<BaseActivityCallback> list = AudioController.getInstance().getListeners();
            for (BaseActivityCallback callback : list) {
                if (callback instanceof MainActivity) {
                    ((MainActivity) callback).resetFloatingViewState();
                }
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // The row is selected exactly when the new theme is a DarkTheme, whatever the click path
        // that led here.
        darkModeItem.setSelected(theme instanceof DarkTheme);
    }

    @Override
    public void onClick(View v) {
        BDialogFragment dialog;
        if (v.getId() == R.id.preference_shuffle_button) {
            dialog = ShuffleSettingDialog.newInstance();
        } else if (v.getId() == R.id.preference_dark_mode) {
            // Switches the current theme between its night and day variant.
            ThemeManager themeController = ThemeManager.getInstance();
            themeController.setNightMode(themeController.getCurrentTheme().getType() != 99);
            // The dark-mode branch opens no dialog, so it sets dialog to null to skip the show
            // step below.
            dialog = null;
        } else if (v.getId() == R.id.preference_accent_color) {
            dialog = new AccentColorDialog();
        } else {
            dialog = null;
        }
        // Unknown view ids also leave dialog null, so a click from an unexpected view does
        // nothing.
        if (dialog != null) {
            // Dialogs are shown with a null tag, so separate clicks each add a new fragment.
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }
}
