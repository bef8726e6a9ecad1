package util;

import android.content.Context;
import android.view.View;

/**
 * Locale-dependent layout checks.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    /** True when the current configuration lays text out right to left. */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
