package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen and window sizes, orientation and device-class checks.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width in pixels of the app's display area. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height in pixels of the app's display area (without system bars). */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height in pixels; with realSize the full physical display height, system bars included.
     */
    public static int getScreenHeight(Context context, boolean realSize) {
        return getScreenSize(context, realSize, false)[1];
    }

    /**
     * {width, height} of the display in the current orientation; realSize includes the system
     * bars, inDp converts the result to density-independent pixels.
     */
    public static int[] getScreenSize(Context context, boolean realSize, boolean inDp) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        if (display == null) {
            metrics.setTo(context.getResources().getDisplayMetrics());
        } else if (realSize) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (inDp && metrics.density > 0) {
            width = Math.round(width / metrics.density);
            height = Math.round(height / metrics.density);
        }
        return new int[]{width, height};
    }

    /** Width of the activity's window (its decor view once laid out, else the screen). */
    public static int getWindowWidth(Activity activity) {
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0) {
            return decor.getWidth();
        }
        return getScreenWidth(activity);
    }

    /** Height of the activity's window (its decor view once laid out, else the screen). */
    public static int getWindowHeight(Activity activity) {
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (decor != null && decor.getHeight() > 0) {
            return decor.getHeight();
        }
        return getScreenHeight(activity);
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return !isLandscape(context);
    }

    /**
     * True on large screens (smallest width of 600dp or more).
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Height of the system status bar in pixels, 0 when the platform gives none. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
