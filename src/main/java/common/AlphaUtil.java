package common;

import androidx.core.graphics.ColorUtils;

/**
 * Colour alpha helper.
 */
public final class AlphaUtil {

    private AlphaUtil() {
    }

    /**
     * The colour with its alpha set to the fraction (0 transparent, 1 opaque).
     */
    public static int withAlpha(int color, float alpha) {
        return ColorUtils.setAlphaComponent(color, Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
    }
}
