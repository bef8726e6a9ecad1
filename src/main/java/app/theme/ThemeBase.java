package app.theme;

/**
 * Abstract base for themes in this package; it declares nothing beyond Theme.
 */
public abstract class ThemeBase extends Theme {
}
