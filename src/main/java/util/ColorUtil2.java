package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour state lists and state drawables for themed widgets (selected, disabled and pressed
 * looks).
 */
public final class ColorUtil2 {
    public static final int[] STATE_NORMAL = SelectorUtil.STATE_NORMAL;
    public static final int[] STATE_SELECTED = SelectorUtil.STATE_SELECTED;
    public static final int[] STATE_PRESSED = SelectorUtil.STATE_PRESSED;
    public static final int[] STATE_DISABLED = SelectorUtil.STATE_DISABLED;
    public static final int[] STATE_ACTIVATED = SelectorUtil.STATE_ACTIVATED;

    private ColorUtil2() {
    }

    /**
     * selectedColor while selected, checked, activated or pressed; normalColor otherwise.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return SelectorUtil.createColorStateList(normalColor, selectedColor);
    }

    /**
     * disabledColor while the view is disabled; otherwise selectedColor while selected, checked,
     * activated or pressed, and normalColor in every other state.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor, int disabledColor) {
        return new ColorStateList(
                new int[][]{STATE_DISABLED, STATE_SELECTED, SelectorUtil.STATE_CHECKED, STATE_ACTIVATED,
                        STATE_PRESSED, STATE_NORMAL},
                new int[]{disabledColor, selectedColor, selectedColor, selectedColor, selectedColor,
                        normalColor});
    }

    /**
     * enabledColor while the view is enabled, disabledColor otherwise.
     */
    public static ColorStateList createTint(int enabledColor, int disabledColor) {
        return SelectorUtil.orDefault(enabledColor, disabledColor);
    }

    /**
     * A state drawable: disabled (if given) while disabled, selected while selected, checked or
     * pressed, normal otherwise. Null drawables are left out.
     */
    public static Drawable createSelectorDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        if (selected != null) {
            drawable.addState(STATE_SELECTED, selected);
            drawable.addState(SelectorUtil.STATE_CHECKED, selected);
            drawable.addState(STATE_PRESSED, selected);
        }
        if (normal != null) {
            drawable.addState(STATE_NORMAL, normal);
        }
        return drawable;
    }

    /**
     * The content drawable, with the overlay drawn over it while pressed.
     */
    public static Drawable createRippleDrawable(Drawable content, Drawable pressedOverlay) {
        Drawable pressedContent = content.getConstantState() != null
                ? content.getConstantState().newDrawable().mutate() : content;
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new LayerDrawable(new Drawable[]{pressedContent, pressedOverlay}));
        drawable.addState(STATE_NORMAL, content);
        return drawable;
    }
}
