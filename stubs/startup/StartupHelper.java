// Stand-in for the start-up hook of the maker's shared library (startup.StartupHelper), which is
// not part of this project.
package startup;

import android.app.Activity;
import android.os.Bundle;

import util.AppContext;

/**
 * Start-up hook for screens that can be the first one of the process (opened from another app):
 * makes sure the app-wide state knows the Application before the screen uses it.
 */
public final class StartupHelper {

    private StartupHelper() {
    }

    /**
     * Call from the screen's creation; sets up AppContext with the screen's Application when
     * the Application class has not done so.
     */
    public static void init(Activity activity, Bundle savedInstanceState) {
        if (AppContext.getInstance().getApplication() == null && activity.getApplication() != null) {
            AppContext.getInstance().init(activity.getApplication());
        }
    }
}
