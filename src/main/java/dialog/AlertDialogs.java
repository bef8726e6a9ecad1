package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds and shows the app's alert dialogs (title, message or content view, positive and
 * negative buttons) from an {@link AlertDialogBuilder} whose public fields the caller fills. The
 * dialogs are appcompat AlertDialogs tracked by {@link DialogUtil}, so a button listener can close
 * them with {@code DialogUtil.dismiss()}.
 */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    /** Creates the dialog described by the builder without showing it. */
    public static DialogUtil create(Context context, AlertDialogBuilder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        apply(alert, builder);
        return new DialogUtil(alert.create(), builder);
    }

    /** Creates and shows the dialog described by the builder; returns null for a finishing screen. */
    public static DialogUtil show(Activity activity, AlertDialogBuilder builder) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        DialogUtil dialog = create(activity, builder);
        dialog.show();
        return dialog;
    }

    /** Copies the texts, content view and buttons of the builder onto an appcompat builder. */
    static void apply(AlertDialog.Builder alert, AlertDialogBuilder builder) {
        if (!TextUtils.isEmpty(builder.title)) {
            alert.setTitle(builder.title);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            alert.setMessage(builder.message);
        }
        if (builder.contentView != null) {
            alert.setView(builder.contentView);
        }
        if (!TextUtils.isEmpty(builder.positiveText)) {
            alert.setPositiveButton(builder.positiveText, builder.positiveListener);
        }
        if (!TextUtils.isEmpty(builder.negativeText)) {
            alert.setNegativeButton(builder.negativeText, builder.negativeListener);
        }
    }

    /**
     * Settings of an alert dialog. A button shows only when its text is set; a button without a
     * listener just closes the dialog.
     */
    public static class AlertDialogBuilder extends DialogUtil.Builder {
        /** The title, or null for none. */
        public CharSequence title;
        /** Text of the positive button, or null for no button. */
        public CharSequence positiveText;
        /** Text of the negative button, or null for no button. */
        public CharSequence negativeText;
        /** Runs when the positive button is clicked, or null. */
        public DialogInterface.OnClickListener positiveListener;
        /** Runs when the negative button is clicked, or null. */
        public DialogInterface.OnClickListener negativeListener;
    }
}
