/*
 * Drives the lock-screen row and the lock-screen time-format row. Turning the lock screen on first
 * checks a permission. Depending on its status, the handler either shows a hint and stops, or
 * shows an optional dialog that links to the permission page and still enables the setting. Each
 * onStart asks for permission 25 again, and a grant enables the lock screen and refreshes
 * LockScreenController. The time-format row picks one of two formats from a dialog, and the stored
 * index selects the summary text.
 */
package ui.preference;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import player.LockScreenController;
import app.player.common.AppSettings;
import app.player.common.DialogBuilderFactory;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.mine.videoplayer.R;

import event.LockScreenChangedEvent;

import util.AppOpsHelper;
import util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import dialog.AlertDialogs;
import dialog.DialogUtil;
import dialog.OptionDialogs;

import permission.PermissionCallback;
import permission.PermissionInfo;
import permission.PermissionManager;
import permission.PermissionUtil;

public class LockScreenPreferenceHandler extends BasePreferenceHandler implements View.OnClickListener {
    /**
     * One PermissionManager instance is shared by the click check and the dialog's button.
     */
    private final PermissionManager permissionManager = PermissionManager.getInstance();
    private PreferenceItemView timeFormatItem;
    private PreferenceItemView lockScreenItem;

    public LockScreenPreferenceHandler(BaseActivity activity) {
        super(activity);
        lockScreenItem = activity.findViewById(R.id.preference_lock_screen);
        lockScreenItem.setDefaultValue(!DeviceUtil.isLockScreenSupported());
        lockScreenItem.setOnClickListener(this);
        timeFormatItem = activity.findViewById(R.id.preference_lock_time_format);
        timeFormatItem.setOnClickListener(this);
        updateTimeFormatSummary();
    }


    /**
     * Builds the lock-screen permission dialog. Only its positive button has a listener, which
     * opens the permission page and turns off further permission tips, so this dialog stops
     * appearing after it is accepted once.
     */
    private void showLockScreenPermissionDialog(final PermissionInfo info) {
        AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_lock_screen, info.getDisplayName());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionManager.openPermissionPage(activity, info);
                AppSettings.getInstance().setPermissionTipEnabled(false);
                DialogUtil.dismiss();
            }
        };
        AlertDialogs.show(activity, builder);
    }


    @Override
    public void onEvent(Object eventData) {
        // Runs the base hook first; the base version does nothing today, but the call keeps this
        // override safe if that changes.
        super.onEvent(eventData);
        if (eventData instanceof LockScreenChangedEvent) {
            lockScreenItem.setRedDotVisible(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This request runs on every onStart. Only a success changes anything: it turns the
        // setting on, selects the row and refreshes the controller, and a failure leaves
        // everything unchanged.
        PermissionUtil.requestPermission(activity, 25, new PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    AppSettings.getInstance().setLockScreenEnabled(true);
                    lockScreenItem.setSelected(true);
                    LockScreenController.getInstance().refresh();
                }
            }
        });
    }

    private void updateTimeFormatSummary() {
        int timeFormat = AppSettings.getInstance().getTimeFormat();
        String[] names = activity.getResources().getStringArray(R.array.time_format_array);
        // The stored format is used directly as an array index, so it must be within
        // time_format_array, or an ArrayIndexOutOfBoundsException is thrown.
        timeFormatItem.setSummeryOn(names[timeFormat]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_lock_time_format) {
            // The list holds the 12-hour string at index 0 and the 24-hour string at index 1, and
            // the tapped position is saved as the format value unchanged.
            List<String> items = new ArrayList<>(2);
            items.add(activity.getString(R.string.time_format_12));
            items.add(activity.getString(R.string.time_format_24));
            OptionDialogs.OptionDialogBuilder builder = DialogBuilderFactory.createOptionBuilder(activity);
            builder.items = items;
            builder.checkedIndex = AppSettings.getInstance().getTimeFormat();
            builder.itemListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Closes the dialog, then saves and redraws the summary, so the row shows the
                    // new choice at once.
                    DialogUtil.dismiss();
                    AppSettings.getInstance().setTimeFormat(position);
                    updateTimeFormatSummary();
                }
            };
            OptionDialogs.show(activity, builder);
        } else if (v.getId() == R.id.preference_lock_screen) {
            // The new value is the inverse of the stored one, so each click toggles the setting.
            boolean enabled = !AppSettings.getInstance().isLockScreenEnabled();
            // The permission check applies only when turning the lock screen on; turning it off
            // goes straight to saving.
            if (enabled) {
                PermissionInfo info = permissionManager.checkPermission(activity, 4);
                // A status of 0 or a null display name skips all prompting, and the setting is
                // enabled directly.
                if (info.getStatus() != 0 && info.getDisplayName() != null) {
                    if (info.getStatus() == 1 && AppOpsHelper.checkOp(info.getOpCode(), 2)) {
                        PermissionUtil.showPermissionHint(activity, activity.getString(R.string.permission_lock_screen, info.getDisplayName()), 25);
                        // Returns before the setting is saved, so in this case the lock screen
                        // stays off and the row stays unselected.
                        return;
                    }
                    if (AppSettings.getInstance().isPermissionTipEnabled()) {
                        // The dialog does not stop the flow, so the setting below is still enabled
                        // while the dialog is shown.
                        showLockScreenPermissionDialog(info);
                    }
                }
            }
            // Saves the setting, updates the row and refreshes the controller together, so all
            // three agree.
            AppSettings.getInstance().setLockScreenEnabled(enabled);
            lockScreenItem.setSelected(enabled);
            LockScreenController.getInstance().refresh();
        }
    }
}
