package app.subtitle;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Brightness of the player window, as a fraction 0..1.
 */
public final class BrightnessHelper {

    private BrightnessHelper() {
    }

    /**
     * The window's brightness; when the window follows the system, the system brightness.
     */
    public static float getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0f) {
            return brightness;
        }
        try {
            int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            return Math.max(0f, Math.min(1f, system / 255f));
        } catch (Settings.SettingNotFoundException e) {
            return 0.5f;
        }
    }

    /** Sets the window's brightness (clamped to 0.01..1 so the screen never goes black). */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(params);
    }
}
