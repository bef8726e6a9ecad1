/*
 * Works out storage roots and places paths under them. The list of volume paths comes from
 * PathUtil.getStoragePaths and is cached in a static field. The primary root comes from
 * Environment.getExternalStorageDirectory. The secondary root is the first cached volume that is
 * not under the primary root. The isIn checks and getRelativeParentPath build on these roots with
 * plain string prefix tests.
 */
package storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class StorageUtils {
    /**
     * This field is shared by every caller. It is filled on first use and filled again only when
     * it is empty, so volumes added or removed later are not seen once the list holds entries.
     */
    private static List volumes;

    public static String getSecondaryStoragePath(Context context) {
        List storageVolumes = getStorageVolumes(context);
        // A secondary root is looked for only when at least two volumes are cached. Otherwise the
        // method returns "".
        if (!storageVolumes.isEmpty() && storageVolumes.size() >= 2) {
            String primaryStoragePath = "";
            File filesDir = Environment.getExternalStorageDirectory();
            if (filesDir != null) {
                primaryStoragePath = filesDir.getAbsolutePath();
            }
            Iterator it = storageVolumes.iterator();
            while (it.hasNext()) {
                String filesDirPath = (String) it.next();
                if (!filesDirPath.startsWith(primaryStoragePath)) {
                    return filesDirPath;
                }
            }
        }
        return "";
    }

    public static String getPrimaryStoragePath() {
        File filesDir = Environment.getExternalStorageDirectory();
        if (filesDir != null) {
            return filesDir.getAbsolutePath();
        }
        // This fixed path is used only when the platform returns no external storage directory.
        return "/storage/emulated/0";
    }

    public static List getStorageVolumes(Context context) {
        if (volumes == null || volumes.isEmpty()) {
            volumes = new ArrayList();
            volumes.addAll(PathUtil.getStoragePaths(context));
        }
        return volumes;
    }


    /**
     * When there is no secondary root, the method returns false at once instead of running a
     * prefix test against "".
     */
    public static boolean isInSecondaryStorage(Context context, String path) {
        String secondaryStoragePath = getSecondaryStoragePath(context);
        if (TextUtils.isEmpty(secondaryStoragePath)) {
            return false;
        }
        return path.startsWith(secondaryStoragePath);
    }

    public static boolean isInPrimaryStorage(String path) {
        String primaryStoragePath = getPrimaryStoragePath();
        if (TextUtils.isEmpty(primaryStoragePath)) {
            return false;
        }
        return path.startsWith(primaryStoragePath);
    }

    /**
     * Strips the root and its separator, then returns the parent. Example:
     * "/storage/emulated/0/Movies/a.mp4" becomes "Movies/a.mp4", whose parent is "Movies". A file
     * sitting directly in a root yields null. An empty path yields the platform's Downloads
     * directory name. A path under neither root keeps its full absolute parent.
     */
    public static String getRelativeParentPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return Environment.DIRECTORY_DOWNLOADS;
        }
        if (isInPrimaryStorage(path)) {
            path = path.replace(getPrimaryStoragePath() + File.separator, "");
        } else if (isInSecondaryStorage(context, path)) {
            path = path.replace(getSecondaryStoragePath(context) + File.separator, "");
        }
        return new File(path).getParent();
    }

}
