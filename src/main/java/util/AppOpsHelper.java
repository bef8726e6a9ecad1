package util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * Reads the mode of an app-op for this app, including vendor ops (such as "show on lock screen")
 * that have no public name.
 */
public final class AppOpsHelper {
    /** Returned by getMode when the op cannot be read. */
    public static final int MODE_UNKNOWN = -1;

    private AppOpsHelper() {
    }

    /**
     * True when this app's current mode of the op equals mode (AppOpsManager.MODE_ALLOWED 0,
     * MODE_IGNORED 1, MODE_ERRORED 2, MODE_DEFAULT 3).
     */
    public static boolean checkOp(int op, int mode) {
        return getMode(AppContext.getInstance().getContext(), op) == mode;
    }

    /**
     * This app's current mode of the op, or MODE_UNKNOWN.
     */
    public static int getMode(Context context, int op) {
        if (context == null) {
            return MODE_UNKNOWN;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) {
            return MODE_UNKNOWN;
        }
        try {
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object result = method.invoke(manager, op, Process.myUid(), context.getPackageName());
            return result instanceof Integer ? (Integer) result : MODE_UNKNOWN;
        } catch (Exception e) {
            return MODE_UNKNOWN;
        }
    }
}
