package app.player.common;

import android.app.Activity;

import com.mine.videoplayer.R;

import dialog.AlertDialogs;
import dialog.OptionDialogs;

/**
 * Creates the settings objects of the app's alert and option dialogs; callers fill in the texts
 * and listeners and show them with AlertDialogs.show / OptionDialogs.show (or hand them to the
 * permission helpers, which fill in what is left empty).
 */
public final class DialogBuilderFactory {

    private DialogBuilderFactory() {
    }

    /** Settings of an alert dialog, empty apart from the defaults (cancelable). */
    public static AlertDialogs.AlertDialogBuilder create(Activity activity) {
        return new AlertDialogs.AlertDialogBuilder();
    }

    /** Settings of a single-choice option dialog with no option checked. */
    public static OptionDialogs.OptionDialogBuilder createOptionBuilder(Activity activity) {
        return new OptionDialogs.OptionDialogBuilder();
    }

    /**
     * Tells the user that data could not be fetched from the network (a download ended with an
     * error other than a plain failure).
     */
    public static void showErrorDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialogs.AlertDialogBuilder builder = create(activity);
        builder.title = activity.getString(R.string.failed);
        builder.message = activity.getString(R.string.get_net_data_failed);
        builder.positiveText = activity.getString(R.string.ok);
        AlertDialogs.show(activity, builder);
    }
}
