package permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.Locale;

import util.AppOpsHelper;

/**
 * Reads the state of the app's special permissions (see PermissionInfo) and opens the settings
 * page where the user grants them.
 */
public final class PermissionManager {
    /** Vendor app-op of "show on lock screen". */
    private static final int OP_SHOW_WHEN_LOCKED = 10020;
    /** Vendor app-op of "add home-screen shortcuts". */
    private static final int OP_INSTALL_SHORTCUT = 10017;

    private static final PermissionManager instance = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    /** The current state of the permission of the given PermissionInfo type. */
    public PermissionInfo checkPermission(Activity activity, int type) {
        int opCode = getOpCode(type);
        if (type == PermissionInfo.TYPE_NOTIFICATION) {
            boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            return new PermissionInfo(type, enabled ? PermissionInfo.STATUS_GRANTED : PermissionInfo.STATUS_DENIED,
                    opCode, PermissionInfo.nameOf(type));
        }
        if (opCode < 0) {
            // No separate grant on this device.
            return new PermissionInfo(type, PermissionInfo.STATUS_GRANTED, opCode, null);
        }
        return new PermissionInfo(type, readOpStatus(activity, opCode), opCode, PermissionInfo.nameOf(type));
    }

    /**
     * Opens the page where the permission is granted: the app's notification settings, the
     * vendor's permission editor for vendor app-ops, or else the app's details page.
     */
    public void openPermissionPage(Activity activity, PermissionInfo info) {
        Intent intent;
        if (info.getType() == PermissionInfo.TYPE_NOTIFICATION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (info.getOpCode() >= 0) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", activity.getPackageName());
        } else {
            intent = detailsIntent(activity);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(detailsIntent(activity));
            } catch (ActivityNotFoundException ignored) {
                // no settings app to open
            }
        }
    }

    private static Intent detailsIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }

    /** The vendor app-op of the type on this device, or -1 when the device has none. */
    static int getOpCode(int type) {
        if (!isVendorOpsDevice()) {
            return -1;
        }
        if (type == PermissionInfo.TYPE_LOCK_SCREEN) {
            return OP_SHOW_WHEN_LOCKED;
        }
        if (type == PermissionInfo.TYPE_SHORTCUT) {
            return OP_INSTALL_SHORTCUT;
        }
        return -1;
    }

    private static boolean isVendorOpsDevice() {
        return "xiaomi".equals(Build.MANUFACTURER == null ? null : Build.MANUFACTURER.toLowerCase(Locale.US));
    }

    private static int readOpStatus(Context context, int opCode) {
        int mode = AppOpsHelper.getMode(context, opCode);
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return PermissionInfo.STATUS_GRANTED;
        }
        return mode == AppOpsManager.MODE_IGNORED ? PermissionInfo.STATUS_DENIED : PermissionInfo.STATUS_UNKNOWN;
    }
}
