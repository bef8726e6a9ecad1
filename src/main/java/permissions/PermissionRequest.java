package permissions;

import android.app.Activity;

import dialog.AlertDialogs;

/**
 * A runtime-permission request: the activity that asks, the request code its result comes back
 * with, the permissions, and the settings of the explanation dialog shown before asking again
 * after a refusal. Built with {@link Builder} and run by permission.PermissionHelper.
 */
public class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final AlertDialogs.AlertDialogBuilder dialogBuilder;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.dialogBuilder = builder.dialogBuilder;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    /** Settings of the explanation dialog, or null for the default texts. */
    public AlertDialogs.AlertDialogBuilder getDialogBuilder() {
        return dialogBuilder;
    }

    /**
     * Collects the parts of a request.
     */
    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private AlertDialogs.AlertDialogBuilder dialogBuilder;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions == null ? new String[0] : permissions.clone();
        }

        /**
         * Title and message of the explanation dialog; texts left empty get defaults.
         */
        public Builder setDialogBuilder(AlertDialogs.AlertDialogBuilder dialogBuilder) {
            this.dialogBuilder = dialogBuilder;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
