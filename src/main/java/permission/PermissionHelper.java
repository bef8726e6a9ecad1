package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.permission.PermissionCallbacks;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;
import app.player.common.PermissionUtil;
import dialog.AlertDialogs;
import effect.PermissionRegistry;
import events.PermissionEvent;
import permissions.PermissionRequest;

/**
 * Runs runtime-permission requests and routes their results.
 *
 * <p>requestPermissions(PermissionRequest) asks for the permissions of a request; after an earlier
 * refusal it first explains why, in a dialog made from the request's dialog settings. The
 * activity must pass its onRequestPermissionsResult to
 * {@link #onRequestPermissionsResult(Activity, int, String[], int[])}, which calls the
 * activity's PermissionCallbacks (onPermissionsGranted / onPermissionsDenied), the
 * PermissionRegistry, a PermissionCallback given to requestPermission, and PermissionUtil's
 * audio-permission bookkeeping.
 */
public final class PermissionHelper {
    /** Permission kind of the video (media storage) permissions. */
    public static final int TYPE_VIDEO = 2;

    private static final SparseArray<PendingRequest> pending = new SparseArray<>();

    private PermissionHelper() {
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the request: when everything is granted already the activity's onPermissionsGranted
     * is called at once; after an earlier refusal the explanation dialog comes first; otherwise
     * the system asks the user.
     */
    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        final String[] permissions = request.getPermissions();
        if (hasPermissions(activity, permissions)) {
            List<String> granted = new ArrayList<>();
            for (String permission : permissions) {
                granted.add(permission);
            }
            dispatch(activity, request.getRequestCode(), granted, new ArrayList<String>());
            return;
        }
        if (shouldShowRationale(activity, permissions)) {
            showRationale(request);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
        }
    }

    /**
     * Asks for the permissions of the given kind (TYPE_VIDEO) under requestCode; the callback
     * gets the outcome, and a PermissionEvent tells the lists whether to keep showing their
     * permission tip.
     */
    public static void requestPermission(Activity activity, int requestCode, int type, PermissionCallback callback) {
        String[] permissions = getPermissions(type);
        if (hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onResult(true);
            }
            EventBus.getInstance().post(new PermissionEvent(false));
            return;
        }
        synchronized (pending) {
            pending.put(requestCode, new PendingRequest(type, callback));
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when the permissions of the kind are missing, so a screen should show its tip.
     */
    public static boolean shouldShowTip(Context context, int type) {
        if (type == TYPE_VIDEO && PermissionUtil.hasStorageAccess(context)) {
            return false;
        }
        return !hasPermissions(context, getPermissions(type));
    }

    /**
     * Routes a permission result; activities call this from onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PendingRequest request;
        synchronized (pending) {
            request = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (request != null) {
            boolean all = permissions.length > 0 && denied.isEmpty();
            if (request.callback != null) {
                request.callback.onResult(all);
            }
            EventBus.getInstance().post(new PermissionEvent(shouldShowTip(activity, request.type)));
        }
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, denied.isEmpty() && !granted.isEmpty());
        dispatch(activity, requestCode, granted, denied);
    }

    private static void dispatch(Activity activity, int requestCode, List<String> granted, List<String> denied) {
        Object told = null;
        if (activity instanceof PermissionCallbacks) {
            PermissionCallbacks callbacks = (PermissionCallbacks) activity;
            told = activity;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
        PermissionRegistry.getInstance().dispatch(requestCode, granted, denied, told);
    }

    private static String[] getPermissions(int type) {
        return type == TYPE_VIDEO ? PermissionUtil.getVideoPermissions() : PermissionUtil.getPermissions();
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The explanation dialog: its positive button asks again, the negative one counts as a
     * refusal of everything still missing.
     */
    private static void showRationale(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        AlertDialogs.AlertDialogBuilder builder = request.getDialogBuilder() != null
                ? request.getDialogBuilder() : new AlertDialogs.AlertDialogBuilder();
        if (TextUtils.isEmpty(builder.title)) {
            builder.title = activity.getString(R.string.permission_title);
        }
        if (TextUtils.isEmpty(builder.message)) {
            builder.message = activity.getString(R.string.welcome_permission_tip);
        }
        if (TextUtils.isEmpty(builder.positiveText)) {
            builder.positiveText = activity.getString(R.string.grant_permission);
        }
        if (TextUtils.isEmpty(builder.negativeText)) {
            builder.negativeText = activity.getString(R.string.cancel);
        }
        builder.cancelable = false;
        builder.positiveListener = (dialog, which) ->
                ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
        builder.negativeListener = (dialog, which) -> {
            List<String> denied = new ArrayList<>();
            for (String permission : request.getPermissions()) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            dispatch(activity, request.getRequestCode(), new ArrayList<String>(), denied);
        };
        AlertDialogs.show(activity, builder);
    }

    /** A request made with requestPermission whose result is still to come. */
    private static final class PendingRequest {
        final int type;
        final PermissionCallback callback;

        PendingRequest(int type, PermissionCallback callback) {
            this.type = type;
            this.callback = callback;
        }
    }
}
