/*
 * Manages the notification rows: the main notification entry, an optional old-style switch and a
 * color switch. The main row's selection is not stored here; on each onResume it is set again from
 * the result of permission check 32. Changes to the old-style or color switch send a style action
 * to MusicPlayService, but only while that service is running. The color switch is enabled only
 * when old-style notifications are unsupported or the old-style switch is on.
 */
package ui.preference;

import android.content.DialogInterface;
import android.view.View;

import app.player.common.AppSettings;
import app.player.common.DialogBuilderFactory;

import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.mine.videoplayer.R;

import util.DeviceUtil;
import util.ViewUtils;

import dialog.AlertDialogs;
import dialog.DialogUtil;

import permission.PermissionInfo;
import permission.PermissionManager;

public class NotificationPreferenceHandler extends BasePreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {
    private final PermissionManager permissionManager = PermissionManager.getInstance();
    private final PreferenceItemView notificationItem;
    private final PreferenceItemView oldNotificationItem;
    private final PreferenceItemView colorNotificationItem;

    public NotificationPreferenceHandler(BaseActivity activity) {
        super(activity);
        notificationItem = activity.findViewById(R.id.preference_use_notification);
        oldNotificationItem = activity.findViewById(R.id.preference_use_old_notification);
        colorNotificationItem = activity.findViewById(R.id.preference_use_color_notification);
        // On devices without old-style support the old-style row is hidden and gets no listener.
        if (DeviceUtil.isOldNotificationSupported()) {
            oldNotificationItem.setOnPreferenceChangedListener(this);
        } else {
            oldNotificationItem.setVisibility(View.GONE);
        }
        notificationItem.setOnClickListener(this);
        colorNotificationItem.setOnPreferenceChangedListener(this);
        // Sets the color row's initial enabled state from the old-style row's selection, which is
        // read even when that row is hidden.
        updateColorNotificationEnabled(oldNotificationItem.isSelected());
    }

    private void refreshNotificationState() {
        View itemView = activity.findViewById(R.id.preference_use_notification);
        // Captures the selection before it is overwritten, to detect the change from unselected to
        // permitted.
        boolean selected = ViewUtils.isSelected(itemView);
        boolean enabled = permissionManager.checkPermission(activity, 32).getStatus() == 0;
        ViewUtils.setSelected(itemView, enabled);
        // Sends the update only on that change and only while the service runs. For example,
        // returning from the permission page with access newly granted sends it once, and later
        // resumes send nothing.
        if (!selected && enabled && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorNotificationEnabled(boolean isOldNotification) {
        // For example, with old-style support and the old-style switch off, the color row is
        // disabled; without old-style support it is always enabled.
        ViewUtils.setViewEnabled(colorNotificationItem, !DeviceUtil.isOldNotificationSupported() || isOldNotification);
    }

    /**
     * Builds the notification permission dialog. Its positive button opens the permission page and
     * turns off further permission tips; onResume then reads the result when the user returns.
     */
    private void showNotificationPermissionDialog(final PermissionInfo info) {
        AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(activity);
        builder.title = activity.getString(R.string.float_window_permission_title);
        builder.message = activity.getString(R.string.notification_permission_tip, info.getDisplayName());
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
    public void onPreferenceChanged(PreferenceItemView itemView, boolean on) {
        if (itemView.getId() == R.id.preference_use_old_notification) {
            // Updates the color row's enabled state even when the service is not running, so the
            // screen stays consistent.
            updateColorNotificationEnabled(on);
            if (!MusicPlayService.isRunning()) {
                return;
            }
        } else {
            // Any other switch, or a stopped service, returns without sending anything.
            if (itemView.getId() != R.id.preference_use_color_notification || !MusicPlayService.isRunning()) {
                return;
            }
        }
        // Reached only from the old-style or color switch while the service is running.
        MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNotificationState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_use_notification) {
            // A click always shows the permission dialog, whether or not the permission is already
            // granted.
            showNotificationPermissionDialog(PermissionInfo.of(32));
        }
    }
}
