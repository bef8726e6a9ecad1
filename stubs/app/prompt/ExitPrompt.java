// Stand-in for the ad SDK's exit prompt (not served here): with no ad to show, it leaves at once.
package app.prompt;

import android.app.Activity;

import util.AppContext;

/**
 * Closes the task's activities; the user chose to leave in the option dialog before it.
 */
public class ExitPrompt {

    /**
     * Closes the activity on top and those below it; does nothing when there is none.
     */
    public void show() {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finishAffinity();
        }
    }
}
