/*
 * Base for the settings-screen section handlers. It holds the owning activity and supplies no-op
 * lifecycle, event and theme hooks that subclasses override as needed.
 */
package ui.preference;

import com.prisario.music.activity.base.BaseActivity;

import app.theme.Theme;

public abstract class BasePreferenceHandler {
    protected final BaseActivity activity;

    public BasePreferenceHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public void onEvent(Object eventData) {

    }

    public void onDestroy() {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onThemeChanged(Theme theme) {

    }

}
