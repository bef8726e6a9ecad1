package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseIntArray;

import com.mine.videoplayer.R;

import app.player.common.OverlayPermissionHelper;
import dialog.AlertDialogs;

/**
 * Special permissions granted on a system settings page rather than in a runtime dialog: drawing
 * over other apps (floating lyrics) and the vendor "show on lock screen" permission.
 *
 * <p>A request explains the need in a dialog and opens the settings page, remembering the request
 * code. When the screen comes back (onStart / onResume) it calls
 * {@link #requestPermission(Activity, int, PermissionCallback)} with the same code: if that
 * request is pending, the callback gets whether the permission is held now.
 */
public final class PermissionUtil {
    private static final int KIND_OVERLAY = 1;
    private static final int KIND_LOCK_SCREEN = 2;

    /** Request code -> kind of the settings pages the user was sent to. */
    private static final SparseIntArray pending = new SparseIntArray();

    private PermissionUtil() {
    }

    /** True when the app may draw over other apps. */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return OverlayPermissionHelper.checkOverlayPermission(context);
    }

    /**
     * Delivers the outcome of the request made under requestCode, if the user was sent to a
     * settings page for it; does nothing otherwise.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        int kind;
        synchronized (pending) {
            kind = pending.get(requestCode, 0);
            pending.delete(requestCode);
        }
        if (kind == 0 || callback == null) {
            return;
        }
        boolean granted;
        if (kind == KIND_OVERLAY) {
            granted = hasPermission(activity);
        } else {
            granted = PermissionManager.getInstance().checkPermission(activity, PermissionInfo.TYPE_LOCK_SCREEN)
                    .getStatus() == PermissionInfo.STATUS_GRANTED;
        }
        callback.onResult(granted);
    }

    /**
     * Explains with message why drawing over other apps is needed; the positive button opens its
     * settings page.
     */
    public static void requestPermissionWithMessage(final Activity activity, String message, final int requestCode) {
        showDialog(activity, message, new Runnable() {
            @Override
            public void run() {
                markPending(requestCode, KIND_OVERLAY);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                start(activity, intent);
            }
        });
    }

    /**
     * Explains with message why showing on the lock screen is needed; the positive button opens
     * the page where it is granted.
     */
    public static void showPermissionHint(final Activity activity, String message, final int requestCode) {
        showDialog(activity, message, new Runnable() {
            @Override
            public void run() {
                markPending(requestCode, KIND_LOCK_SCREEN);
                PermissionManager.getInstance().openPermissionPage(activity,
                        PermissionInfo.of(PermissionInfo.TYPE_LOCK_SCREEN));
            }
        });
    }

    private static void markPending(int requestCode, int kind) {
        synchronized (pending) {
            pending.put(requestCode, kind);
        }
    }

    private static void showDialog(Activity activity, String message, final Runnable onOpen) {
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder();
        builder.title = activity.getString(R.string.permission_title);
        builder.message = message;
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> onOpen.run();
        AlertDialogs.show(activity, builder);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
