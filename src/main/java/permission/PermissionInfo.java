package permission;

import android.content.Context;

import com.mine.videoplayer.R;

import util.AppContext;

/**
 * State of one special permission of the app (not a runtime permission): posting notifications,
 * showing on the lock screen, or adding home-screen shortcuts. The last two are separate
 * app-ops on some vendor systems only; elsewhere they need no grant.
 */
public class PermissionInfo {
    /** Showing activities over the lock screen. */
    public static final int TYPE_LOCK_SCREEN = 4;
    /** Adding shortcuts to the home screen. */
    public static final int TYPE_SHORTCUT = 16;
    /** Posting notifications. */
    public static final int TYPE_NOTIFICATION = 32;

    /** The permission is granted (or not needed on this device). */
    public static final int STATUS_GRANTED = 0;
    /** The permission is refused. */
    public static final int STATUS_DENIED = 1;
    /** The state cannot be read; the user may have to check it. */
    public static final int STATUS_UNKNOWN = 2;

    private final int type;
    private final int status;
    private final int opCode;
    private final String displayName;

    PermissionInfo(int type, int status, int opCode, String displayName) {
        this.type = type;
        this.status = status;
        this.opCode = opCode;
        this.displayName = displayName;
    }

    /**
     * The permission of the given type, without its current state (status unknown); used to
     * name it and open its settings page.
     */
    public static PermissionInfo of(int type) {
        return new PermissionInfo(type, STATUS_UNKNOWN, PermissionManager.getOpCode(type), nameOf(type));
    }

    static String nameOf(int type) {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return null;
        }
        switch (type) {
            case TYPE_NOTIFICATION:
                return context.getString(R.string.h5_permission_notification);
            case TYPE_LOCK_SCREEN:
                return context.getString(R.string.h5_permission_lock_screen);
            case TYPE_SHORTCUT:
                return context.getString(R.string.h5_permission_shortcut);
            default:
                return null;
        }
    }

    public int getType() {
        return type;
    }

    /** STATUS_GRANTED, STATUS_DENIED or STATUS_UNKNOWN. */
    public int getStatus() {
        return status;
    }

    /** The app-op that holds the permission on this device, or -1 when there is none. */
    public int getOpCode() {
        return opCode;
    }

    /** The name of the permission as shown to the user, or null when it needs no grant here. */
    public String getDisplayName() {
        return displayName;
    }
}
