package event;

import app.theme.Theme;

/**
 * Sent through the custom-event path when a colour theme is picked.
 */
public class ThemeEvent {

    private final Theme theme;

    public ThemeEvent(Theme theme) {
        this.theme = theme;
    }

    /** Builds an event for the given theme. */
    public static ThemeEvent create(Theme theme) {
        return new ThemeEvent(theme);
    }

    /** The picked theme. */
    public Theme getTheme() {
        return theme;
    }
}
