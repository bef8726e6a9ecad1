package startup;

import android.app.Activity;
import android.os.Bundle;

import app.theme.Theme;
import app.theme.ThemeManager;

/**
 * Gets the current theme ready for a screen that starts straight from an outside intent, before
 * its content view exists: the theme is loaded and its background prepared and put on the
 * window.
 */
public final class ThemeInitializer {

    private ThemeInitializer() {
    }

    public static void initialize(Activity activity, Bundle savedInstanceState) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        theme.prepare(activity);
        activity.getWindow().setBackgroundDrawable(theme.getBackgroundDrawable());
    }
}
