package effect;

import java.util.ArrayList;
import java.util.List;

/**
 * Objects that want the results of runtime-permission requests without being the requesting
 * activity's permission callbacks register here; permission.PermissionHelper hands every result
 * to them.
 */
public final class PermissionRegistry {
    private static final PermissionRegistry instance = new PermissionRegistry();
    private final List<PermissionCallback> callbacks = new ArrayList<>();

    /**
     * Receives the granted and the denied part of each request result.
     */
    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> permissions);

        void onPermissionsDenied(int requestCode, List<String> permissions);
    }

    private PermissionRegistry() {
    }

    public static PermissionRegistry getInstance() {
        return instance;
    }

    public synchronized void register(PermissionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(PermissionCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Hands a result to every registered callback except the one already told (the requesting
     * activity, or null); an empty part is not reported.
     */
    public void dispatch(int requestCode, List<String> granted, List<String> denied, Object alreadyTold) {
        List<PermissionCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(callbacks);
        }
        for (PermissionCallback callback : copy) {
            if (callback == alreadyTold) {
                continue;
            }
            if (!granted.isEmpty()) {
                callback.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callback.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
