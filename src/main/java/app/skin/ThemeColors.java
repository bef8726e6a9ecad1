package app.skin;

/**
 * Fixed text and divider colours for light and dark themes.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /** Primary text: 87% black on light themes, white on dark ones. */
    public static int getTextColor(boolean lightTheme) {
        return lightTheme ? 0xDE000000 : 0xFFFFFFFF;
    }

    /** Divider lines: 12% black on light themes, 12% white on dark ones. */
    public static int getDividerColor(boolean lightTheme) {
        return lightTheme ? 0x1F000000 : 0x1FFFFFFF;
    }
}
