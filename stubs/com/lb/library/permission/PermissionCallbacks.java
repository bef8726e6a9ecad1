// Stand-in for the maker's shared library interface com.lb.library.permission.PermissionCallbacks
// (not served here).
package com.lb.library.permission;

import java.util.List;

/**
 * Told the outcome of a runtime permission request: the permissions granted and those denied.
 */
public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
