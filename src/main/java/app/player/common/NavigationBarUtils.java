package app.player.common;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.prisario.music.activity.video.VideoPlayActivity;

import util.ScreenUtils;

/**
 * System bar sizes and the size of the video view for each display mode of the player. Display
 * modes: 0 best fit, 1 fill the screen, 2 original size, 3 18:9, 4 16:9, 5 4:3, 6 fit the width,
 * 7 fit the height. Sizes are {width, height} in pixels; the screen is the player's window.
 */
public final class NavigationBarUtils {

    private NavigationBarUtils() {
    }

    /**
     * Height of the navigation bar (its width when it stands at the side), 0 when there is none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (decor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                return Math.max(insets.getStableInsetBottom(),
                        Math.max(insets.getStableInsetLeft(), insets.getStableInsetRight()));
            }
        }
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The size of the player's window, used when the video size is not known yet. */
    public static int[] getFallbackSize(Activity activity) {
        return new int[]{ScreenUtils.getWindowWidth(activity), ScreenUtils.getWindowHeight(activity)};
    }

    /** Mode 1: the video fills the whole window. */
    public static float[] getSizeForMode1(VideoPlayActivity activity) {
        int[] screen = getFallbackSize(activity);
        return new float[]{screen[0], screen[1]};
    }

    /** Mode 2: the video in its own pixel size, scaled down only when it is larger than the window. */
    public static float[] getSizeForMode2(VideoPlayActivity activity, int videoWidth, int videoHeight) {
        int[] screen = getFallbackSize(activity);
        if (videoWidth <= screen[0] && videoHeight <= screen[1]) {
            return new float[]{videoWidth, videoHeight};
        }
        return fit(screen, (float) videoWidth / videoHeight);
    }

    /** Mode 3: the picture shown at 18:9, as large as fits. */
    public static float[] getSizeForMode3(VideoPlayActivity activity, float ratio) {
        return fit(getFallbackSize(activity), 18f / 9f);
    }

    /** Mode 4: the picture shown at 16:9, as large as fits. */
    public static float[] getSizeForMode4(VideoPlayActivity activity, float ratio) {
        return fit(getFallbackSize(activity), 16f / 9f);
    }

    /** Mode 5: the picture shown at 4:3, as large as fits. */
    public static float[] getSizeForMode5(VideoPlayActivity activity, float ratio) {
        return fit(getFallbackSize(activity), 4f / 3f);
    }

    /** Mode 6: the video as wide as the window, in its own aspect ratio. */
    public static float[] getSizeForMode6(VideoPlayActivity activity, float ratio) {
        int[] screen = getFallbackSize(activity);
        return new float[]{screen[0], screen[0] / ratio};
    }

    /** Mode 7: the video as high as the window, in its own aspect ratio. */
    public static float[] getSizeForMode7(VideoPlayActivity activity, float ratio) {
        int[] screen = getFallbackSize(activity);
        return new float[]{screen[1] * ratio, screen[1]};
    }

    /** Mode 0: the video as large as fits in the window, in its own aspect ratio. */
    public static float[] getDefaultModeSize(VideoPlayActivity activity, float ratio) {
        return fit(getFallbackSize(activity), ratio);
    }

    /** The largest size of the aspect ratio (width / height) inside the screen. */
    private static float[] fit(int[] screen, float ratio) {
        float width = screen[0];
        float height = width / ratio;
        if (height > screen[1]) {
            height = screen[1];
            width = height * ratio;
        }
        return new float[]{width, height};
    }
}
