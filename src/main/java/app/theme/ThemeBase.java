package app.theme;

/**
 * Abstract base for themes in this package; it declares nothing beyond skin.AbstractTheme.
 */
public abstract class ThemeBase extends skin.AbstractTheme {
}
