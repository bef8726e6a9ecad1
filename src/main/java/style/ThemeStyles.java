package style;

import app.theme.ThemeTagListener;
import app.theme.ViewTagInterpreter;

/**
 * Interpreters to pass to ThemeManager.setViewTag for the shared "TAG_..." view styles.
 */
public final class ThemeStyles {

    /** Styles "TAG_RECYCLER_DIVIDER": the divider decoration of a RecyclerView. */
    public static final ThemeTagListener RECYCLER_DIVIDER = ViewTagInterpreter.INSTANCE;

    private ThemeStyles() {
    }
}
