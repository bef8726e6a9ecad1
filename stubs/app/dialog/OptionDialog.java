// Stand-in for the ad SDK's "more apps / exit" option dialog (not served here): a plain list
// dialog without ads.
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.mine.videoplayer.R;

/**
 * Lists two options, more apps (0) and exit (1), and reports the pick to the builder's listener.
 */
public final class OptionDialog {

    private OptionDialog() {
    }

    public static void show(Activity activity, final OptionDialogBuilder builder) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] options = {activity.getString(R.string.h8_option_more_apps), activity.getString(R.string.h8_option_exit)};
        new AlertDialog.Builder(activity)
                .setCancelable(builder.isCancelable())
                .setItems(options, (dialog, which) -> {
                    if (builder.getListener() != null) {
                        builder.getListener().onOptionSelected(which);
                    }
                })
                .show();
    }
}
