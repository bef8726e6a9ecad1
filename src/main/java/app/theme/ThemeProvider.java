package app.theme;

/**
 * Source of the app's current theme (implemented by ThemeManager).
 */
public interface ThemeProvider {

    /** The interpreter that styles the standard view tags. */
    ThemeTagListener getState();

    Theme getCurrentTheme();

    void setTheme(Theme theme);
}
