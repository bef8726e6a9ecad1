package util;

import android.graphics.Color;

/**
 * Colour checks for colours taken from artwork.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * True for colours that make a poor accent: nearly black, nearly white, or nearly grey.
     */
    public static boolean isUnsuitableColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float saturation = hsv[1];
        float value = hsv[2];
        return value < 0.2f || (value > 0.95f && saturation < 0.1f) || saturation < 0.15f;
    }
}
