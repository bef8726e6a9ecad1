package util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window set-up shared by full-screen screens (splash, player, lock screen, offers).
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Makes both system bars transparent with the content laid out behind them, and lets the
     * content extend into a display cutout on the short edges. Call before setContentView.
     */
    public static void setupWindow(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        StatusBarUtil.setTransparentBars(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
