package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * Builds the app's themed background drawables (pressed selectors, rounded shapes, progress
 * tracks, ripples) and does small colour maths.
 */
public final class ColorUtil {
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = {};

    private ColorUtil() {
    }

    /**
     * A flat background in normalColor that turns pressedColor while pressed or selected.
     */
    public static Drawable createPressedSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new ColorDrawable(pressedColor));
        drawable.addState(STATE_SELECTED, new ColorDrawable(pressedColor));
        drawable.addState(STATE_NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * A rounded background in normalColor; while pressed, pressedColor is drawn over it.
     */
    public static Drawable createRoundDrawable(int normalColor, int pressedColor, float radius) {
        GradientDrawable normal = createRoundRect(radius, normalColor);
        LayerDrawable pressed = new LayerDrawable(new Drawable[]{
                createRoundRect(radius, normalColor), createRoundRect(radius, pressedColor)});
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    /**
     * A solid rectangle with rounded corners of the given radius in pixels.
     */
    public static GradientDrawable createRoundRect(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A rounded rectangle filled with fillColor and outlined strokeWidth pixels in strokeColor.
     */
    public static GradientDrawable createStrokeDrawable(float radius, float strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = createRoundRect(radius, fillColor);
        drawable.setStroke(Math.round(strokeWidth), strokeColor);
        return drawable;
    }

    /**
     * A rounded rectangle with a left-to-right gradient from startColor to endColor.
     */
    public static GradientDrawable createGradient(int startColor, int endColor, float radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A progress-bar drawable: a track in backgroundColor and the progress in progressColor,
     * both with rounded ends of the given radius. Layer ids are android.R.id.background,
     * secondaryProgress and progress, as ProgressBar and SeekBar expect.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        Drawable background = createRoundRect(radius, backgroundColor);
        Drawable secondary = new ClipDrawable(createRoundRect(radius, withAlpha(progressColor, 0.5f)),
                Gravity.START, ClipDrawable.HORIZONTAL);
        Drawable progress = new ClipDrawable(createRoundRect(radius, progressColor),
                Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, secondary, progress});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        return drawable;
    }

    /**
     * A ripple in rippleColor over a flat normalColor background.
     */
    public static Drawable createRipple(int normalColor, int rippleColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), new ColorDrawable(normalColor),
                new ColorDrawable(Color.WHITE));
    }

    /**
     * A ripple in rippleColor over a rounded normalColor background, clipped to the corners.
     */
    public static Drawable createRipple(int normalColor, int rippleColor, float radius) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), createRoundRect(radius, normalColor),
                createRoundRect(radius, Color.WHITE));
    }

    /**
     * The colour with its alpha multiplied by alpha (0..1).
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Scales the colour's opacity by factor (0..1), used where a percentage setting fades a
     * colour.
     */
    public static int adjust(int color, float factor) {
        return withAlpha(color, factor);
    }

    /**
     * Makes the colour darker by the given fraction of its brightness (0.1 = 10% darker).
     */
    public static int adjustColor(int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * (1f - amount)));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Parses "#RRGGBB" / "#AARRGGBB" (or a colour name); returns defaultColor for null or bad input.
     */
    public static int parseColor(String value, int defaultColor) {
        if (value == null) {
            return defaultColor;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
