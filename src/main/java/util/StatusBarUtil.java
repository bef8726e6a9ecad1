package util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for screens that draw behind the status bar: a spacer view of status-bar
 * height, light/dark status bar icons, and the bar colours.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Gives the spacer view (R.id.status_bar_space) exactly the status bar's height.
     */
    public static void applyStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        int height = ScreenUtils.getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Dark status bar icons for light backgrounds (light = true), light icons otherwise.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Sets up both system bars of the window.
     *
     * @param behindStatusBar     lay the content out behind the status bar
     * @param statusBarColor      colour of the status bar
     * @param lightStatusBar      dark status bar icons
     * @param behindNavigationBar lay the content out behind the navigation bar
     * @param navigationBarColor  colour of the navigation bar
     */
    public static void setupStatusBar(Activity activity, boolean behindStatusBar, int statusBarColor,
                                      boolean lightStatusBar, boolean behindNavigationBar,
                                      int navigationBarColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (behindStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (behindNavigationBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
        setLightStatusBar(activity, lightStatusBar);
    }

    /**
     * Transparent status and navigation bars with the content drawn behind both.
     */
    public static void setTransparentBars(Activity activity) {
        setupStatusBar(activity, true, Color.TRANSPARENT, false, true, Color.TRANSPARENT);
    }
}
