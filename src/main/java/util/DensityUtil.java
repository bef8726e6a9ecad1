package util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Converts density-independent and scaled pixel sizes to pixels for the current display.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Returns the pixel size of the given dp value, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * Returns the pixel size of the given sp value (follows the user's font scale).
     */
    public static int sp2px(Context context, float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * Returns the y of the text baseline that centres one line of the paint's text vertically on
     * centerY.
     */
    public static float getBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }
}
