/*
 * Sets or clears system UI visibility bits on a view, or on an activity's window decor view, by
 * reading the current mask and writing it back changed. Only the given bits change and all others
 * are kept. Each boolean setter maps one flag onto the add or remove pair.
 */
package app.player.common;

import android.app.Activity;
import android.view.View;

public abstract class SystemUiUtils {

    public static void addSystemUiFlags(Activity activity, int flags) {
        addViewUiFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void addViewUiFlags(View view, int flags) {
        // OR-ing with the current mask adds the new bits without dropping ones already set by
        // other callers.
        view.setSystemUiVisibility(flags | view.getSystemUiVisibility());
    }

    public static void removeSystemUiFlags(Activity activity, int flags) {
        removeViewUiFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void removeViewUiFlags(View view, int flags) {
        // AND with the complement clears only the requested bits, e.g. a mask of 0b0110 with flags
        // 0b0100 becomes 0b0010.
        view.setSystemUiVisibility(~flags & view.getSystemUiVisibility());
    }

    public static void setFullscreen(Activity activity, boolean value) {
        if (value) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void setHideNavigation(Activity activity, boolean value) {
        if (value) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void setImmersiveSticky(Activity activity, boolean value) {
        if (value) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void setLayoutHideNavigation(Activity activity, boolean value) {
        if (value) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            removeSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
