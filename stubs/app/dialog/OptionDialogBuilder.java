// Stand-in for the ad SDK's option-dialog settings (not served here).
package app.dialog;

/**
 * Settings of the "more apps / exit" option dialog.
 */
public class OptionDialogBuilder {
    private boolean cancelable = true;
    private OptionListener listener;

    public OptionDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public OptionDialogBuilder setListener(OptionListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public OptionListener getListener() {
        return listener;
    }
}
