package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One dialog of the app: an appcompat AlertDialog made from a {@link Builder}. The static side
 * keeps every dialog shown through this class, so that code which does not hold the dialog (a
 * button listener, a finished background task, a closing screen) can close it with
 * {@link #dismiss()} or {@link #dismiss(Context)}. It also shows the loading dialog (a spinner
 * with a message) used while work runs in the background.
 */
public class DialogUtil {

    /** Dialogs currently shown, oldest first. Only touched on the main thread. */
    private static final List<DialogUtil> SHOWN = new ArrayList<>();

    private final AlertDialog dialog;
    private final Builder builder;

    /**
     * Wraps a created AlertDialog and applies the builder's common settings: cancel rules, key
     * and dismiss listeners, soft input mode and, when autoDismiss is false, buttons that leave
     * the dialog open after their listener ran.
     */
    DialogUtil(AlertDialog dialog, final Builder builder) {
        this.dialog = dialog;
        this.builder = builder;
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setCancelable(builder.cancelable);
        if (builder.onKeyListener != null) {
            dialog.setOnKeyListener(builder.onKeyListener);
        }
        // The dismiss listener always runs, so the dialog leaves the list however it closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SHOWN.remove(DialogUtil.this);
                if (builder.onDismissListener != null) {
                    builder.onDismissListener.onDismiss(d);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null && builder.softInputMode != 0) {
            window.setSoftInputMode(builder.softInputMode);
        }
        if (!builder.autoDismiss && builder instanceof AlertDialogs.AlertDialogBuilder) {
            final AlertDialogs.AlertDialogBuilder alert = (AlertDialogs.AlertDialogBuilder) builder;
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    keepOpenOnClick(AlertDialog.BUTTON_POSITIVE, alert.positiveListener);
                    keepOpenOnClick(AlertDialog.BUTTON_NEGATIVE, alert.negativeListener);
                }
            });
        }
    }

    private void keepOpenOnClick(final int which, final DialogInterface.OnClickListener listener) {
        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
    }

    /** Shows the dialog unless its screen is finishing. */
    public void show() {
        Activity activity = findActivity(dialog.getContext());
        if (activity != null && activity.isFinishing()) {
            return;
        }
        dialog.show();
        if (!SHOWN.contains(this)) {
            SHOWN.add(this);
        }
    }

    /** The dialog's window, e.g. to style its system bars before it is shown. */
    public Window getWindow() {
        return dialog.getWindow();
    }

    /** The AlertDialog this object shows. */
    public AlertDialog getDialog() {
        return dialog;
    }

    /** The builder this dialog was made from. */
    public Builder getBuilder() {
        return builder;
    }

    /**
     * Shows a loading dialog (spinner and message) made from the given builder and returns it.
     * Nothing is shown for a missing or finishing activity.
     */
    public static DialogUtil show(Activity activity, Builder builder) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(createLoadingView(activity, builder.message))
                .create();
        DialogUtil dialog = new DialogUtil(alertDialog, builder);
        dialog.show();
        return dialog;
    }

    /** Shows a loading dialog with the given message; the back key closes it. */
    public static DialogUtil showLoading(Context context, String message) {
        Builder builder = Builder.create(context);
        builder.message = message;
        builder.canceledOnTouchOutside = false;
        return show(findActivity(context), builder);
    }

    /** Closes every dialog shown through this class. */
    public static void dismiss() {
        for (DialogUtil dialog : new ArrayList<>(SHOWN)) {
            dialog.close();
        }
    }

    /** Closes the dialogs shown through this class in the given screen. */
    public static void dismiss(Context context) {
        Activity activity = findActivity(context);
        for (DialogUtil dialog : new ArrayList<>(SHOWN)) {
            if (activity == null || findActivity(dialog.dialog.getContext()) == activity) {
                dialog.close();
            }
        }
    }

    /**
     * Brings the list of shown dialogs up to date after returning from another screen: dialogs
     * that are no longer showing are forgotten and dialogs whose screen has finished are closed.
     */
    public static void refreshState() {
        for (DialogUtil dialog : new ArrayList<>(SHOWN)) {
            Activity activity = findActivity(dialog.dialog.getContext());
            if (!dialog.dialog.isShowing()) {
                SHOWN.remove(dialog);
            } else if (activity != null && activity.isFinishing()) {
                dialog.close();
            }
        }
    }

    private void close() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The window was already detached together with its activity.
        }
        SHOWN.remove(this);
    }

    /** Unwraps context wrappers (such as a dialog's themed context) down to the activity. */
    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static View createLoadingView(Context context, CharSequence message) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        int size = (int) (40 * density);
        layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextSize(16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        layout.addView(textView, params);
        return layout;
    }

    /**
     * Settings of a dialog shown through this class. Callers fill the public fields and hand the
     * builder to {@link DialogUtil#show(Activity, Builder)} (loading dialog) or to AlertDialogs /
     * OptionDialogs, whose builders extend this one.
     */
    public static class Builder {
        /** The message text. */
        public CharSequence message;
        /** Whether the back key closes the dialog. */
        public boolean cancelable = true;
        /** Whether a touch outside the window closes the dialog. */
        public boolean canceledOnTouchOutside = true;
        /** Whether a button click closes the dialog after its listener ran. */
        public boolean autoDismiss = true;
        /** A view shown as the dialog's content, or null. */
        public View contentView;
        /** Soft input flags (WindowManager.LayoutParams) of the dialog window, 0 for the default. */
        public int softInputMode;
        /** Receives the dialog's key events, or null. */
        public DialogInterface.OnKeyListener onKeyListener;
        /** Runs however the dialog closes, or null. */
        public DialogInterface.OnDismissListener onDismissListener;

        /** A builder with the default settings for the given screen. */
        public static Builder create(Context context) {
            return new Builder();
        }
    }
}
