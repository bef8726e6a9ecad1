package com.prisario.music.activity.base;

import app.theme.Theme;
import app.theme.ThemeManager;

/**
 * Themed dialog that can listen to AudioController (a subclass registers itself while its view
 * exists) and follows theme changes.
 */
public class BaseContentDialog extends BaseDialog implements BaseActivityCallback {

    @Override
    public void onCustomEvent(Object event) {
    }

    /** Styles the content again for the new theme. */
    @Override
    public void onThemeChanged(Theme theme) {
        if (getView() != null) {
            ThemeManager.getInstance().applyTheme(getView(), theme, this);
        }
    }
}
