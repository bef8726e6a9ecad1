// Stand-in for the ad SDK's exit prompt (not served here): a plain confirmation without an ad.
package app.prompt;

import android.app.Activity;
import android.app.AlertDialog;

import com.mine.videoplayer.R;

import util.AppContext;

/**
 * Asks the user whether to leave the app and closes the task's activities on yes.
 */
public class ExitPrompt {

    /**
     * Shows the prompt over the activity on top; does nothing when there is none.
     */
    public void show() {
        final Activity activity = AppContext.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.h8_exit_prompt_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finishAffinity())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
