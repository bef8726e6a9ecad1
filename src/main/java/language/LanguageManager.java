package language;

import android.app.Activity;

import app.language.LanguageHelper;
import app.player.common.AppSettings;
import app.player.common.VideoPreferences;

/**
 * The "use English" switch of the music settings. The switch stores its state in AppSettings
 * under "use_english" (the video settings' switch writes it too); applyLanguage makes it the
 * app's language choice and applies it.
 */
public final class LanguageManager {

    private LanguageManager() {
    }

    /** Takes over the switch's state as the display language and applies it. */
    public static void applyLanguage(Activity activity) {
        boolean english = AppSettings.getInstance().getBoolean("use_english",
                VideoPreferences.getInstance().isUseEnglishLanguage());
        VideoPreferences.getInstance().setUseEnglishLanguage(english);
        LanguageHelper.refreshLanguage(activity);
    }
}
