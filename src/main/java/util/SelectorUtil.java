package util;

import android.content.res.ColorStateList;

/**
 * View state sets and two-colour state lists for selectors.
 */
public final class SelectorUtil {
    public static final int[] STATE_NORMAL = {};
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_ACTIVATED = {android.R.attr.state_activated};
    public static final int[] STATE_CHECKED = {android.R.attr.state_checked};

    private SelectorUtil() {
    }

    /**
     * selectedColor while the view is selected, checked, activated or pressed; normalColor
     * otherwise.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(
                new int[][]{STATE_SELECTED, STATE_CHECKED, STATE_ACTIVATED, STATE_PRESSED, STATE_NORMAL},
                new int[]{selectedColor, selectedColor, selectedColor, selectedColor, normalColor});
    }

    /**
     * enabledColor while the view is enabled, disabledColor otherwise.
     */
    public static ColorStateList orDefault(int enabledColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_NORMAL},
                new int[]{disabledColor, enabledColor});
    }
}
