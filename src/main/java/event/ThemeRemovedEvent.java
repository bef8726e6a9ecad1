package event;

import app.theme.Theme;

/**
 * Posted when a picture theme is deleted.
 */
public class ThemeRemovedEvent {

    private final Theme theme;

    public ThemeRemovedEvent(Theme theme) {
        this.theme = theme;
    }

    /** Builds an event for the given theme. */
    public static ThemeRemovedEvent create(Theme theme) {
        return new ThemeRemovedEvent(theme);
    }

    /** The deleted theme. */
    public Theme getTheme() {
        return theme;
    }
}
