package app.theme;

import android.view.View;

/**
 * Styles one tagged view for a theme. ThemeManager calls it for every view of a tree that carries
 * a tag; returning true means the tag was handled here and the default interpreter is skipped.
 */
public interface ThemeTagListener {

    boolean interpretTag(Theme theme, Object tag, View view);
}
