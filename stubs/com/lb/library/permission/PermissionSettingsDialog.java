// Stand-in for the maker's shared library class com.lb.library.permission.PermissionSettingsDialog
// (not served here).
package com.lb.library.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.mine.videoplayer.R;

import dialog.AlertDialogs;

/**
 * Explains that a permission was denied for good and offers the app's system settings page,
 * opened with startActivityForResult so the caller can check again in onActivityResult.
 */
public class PermissionSettingsDialog {
    private final Activity activity;
    private final AlertDialogs.AlertDialogBuilder dialogBuilder;
    private final int requestCode;

    private PermissionSettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.dialogBuilder = builder.dialogBuilder != null ? builder.dialogBuilder : new AlertDialogs.AlertDialogBuilder();
        this.requestCode = builder.requestCode;
    }

    /**
     * Shows the dialog; its positive button opens the settings page, the negative one closes it.
     */
    public void show() {
        if (TextUtils.isEmpty(dialogBuilder.positiveText)) {
            dialogBuilder.positiveText = activity.getString(R.string.h8_open_settings);
        }
        if (TextUtils.isEmpty(dialogBuilder.negativeText)) {
            dialogBuilder.negativeText = activity.getString(android.R.string.cancel);
        }
        dialogBuilder.positiveListener = (dialog, which) -> openSettings();
        AlertDialogs.show(activity, dialogBuilder);
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }

    /**
     * Collects the dialog texts and the request code.
     */
    public static class Builder {
        private final Activity activity;
        private AlertDialogs.AlertDialogBuilder dialogBuilder;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Title and message of the dialog; button texts left empty get defaults.
         */
        public Builder setDialogBuilder(AlertDialogs.AlertDialogBuilder dialogBuilder) {
            this.dialogBuilder = dialogBuilder;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            return new PermissionSettingsDialog(this);
        }
    }
}
