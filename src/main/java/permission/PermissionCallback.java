package permission;

/**
 * Receives the outcome of a permission request made through PermissionHelper.requestPermission
 * or PermissionUtil.requestPermission. The default does nothing, for callers that only want the
 * request made.
 */
public class PermissionCallback {

    /**
     * @param granted true when the requested permission is held now
     */
    public void onResult(boolean granted) {
    }
}
