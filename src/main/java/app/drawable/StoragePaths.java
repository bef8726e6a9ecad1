/*
 * Builds the storage paths the player uses for hidden and new folders. Every privacy path sits
 * under a fixed hidden folder tree in a storage root. initStorage makes sure a .nomedia marker
 * exists there on each storage volume that StorageHelper reports. The other helpers build folder
 * names from the current time in milliseconds, find which volume holds a file, and tell whether a
 * path lies outside primary external storage.
 */
package app.drawable;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lb.library.storage.StorageHelper;

import util.PathUtil;

import java.io.File;
import java.util.List;

public abstract class StoragePaths {
    /**
     * Computed once, from the primary external storage path, when the class is loaded.
     */
    private static final String HIDE_DB_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/.GPlayerHide/com.mine.videoplayer/.hideDB/";

    /** 在每个存储根目录下创建隐私目录的 .nomedia 文件（若不存在） */
    public static void initHideFolders(Context context) {
        // One marker per volume, so the privacy folder on a removable card gets one too, not only
        // the one on primary storage.
        List volumePaths = StorageHelper.getStoragePaths(context);
        for (int i = 0; i < volumePaths.size(); i++) {
            String path = StoragePaths.getNoMediaPath((String) volumePaths.get(i));
            if (!PathUtil.exists(path)) {
                PathUtil.createFile(path, true);
            }
        }
    }

    private static String createIjoyFolderName() {
        // The name is unique only down to the millisecond; two calls in the same millisecond give
        // the same name.
        return "ijoy_" + System.currentTimeMillis();
    }

    public static void initStorage(Context context) {
        initHideFolders(context);
    }

    private static String createPlayerFolderName() {
        return "player_" + System.currentTimeMillis();
    }

    /** 在指定路径列表中查找包含该路径的根目录 */
    public static String findStorageRoot(Context context, String filePath) {
        if (filePath != null) {
            List roots = StorageHelper.getStoragePaths(context);
            for (int i = 0; i < roots.size(); i++) {
                // A substring match rather than a prefix check; the first root that appears
                // anywhere in the path wins.
                if (filePath.contains((CharSequence) roots.get(i))) {
                    return (String) roots.get(i);
                }
            }
        }
        // An empty string, not null, means a null path or no matching root.
        return "";
    }

    public static String getHideDbPath() {
        return HIDE_DB_DIR;
    }

    /** 无媒体文件标记路径（用于阻止媒体扫描） */
    public static String getNoMediaPath(String root) {
        // A .nomedia file inside the privacy folder marks it for Android's media scanner to skip.
        return root + "/.GPlayerHide/com.mine.videoplayer/.privacy/.nomedia";
    }

    /** 获取隐藏目录路径 */
    public static String getPrivacyDir(String root) {
        return root + "/.GPlayerHide/com.mine.videoplayer/.privacy/";
    }

    public static String createPrivacyFilePath(String root) {
        // A null or empty root falls back to primary external storage.
        if (TextUtils.isEmpty(root)) {
            root = Environment.getExternalStorageDirectory().getPath();
        }
        return getPrivacyDir(root) + createIjoyFolderName();
    }

    public static String getDcimFolderPath() {
        return Environment.getExternalStorageDirectory() + "/DCIM/" + createPlayerFolderName();
    }

    public static String getSiblingFolderPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // With no file path, the new folder goes directly under primary external storage.
            return Environment.getExternalStorageDirectory().getPath() + "/" + createIjoyFolderName();
        }
        String parentDir = new File(filePath).getParent();
        return parentDir + "/" + createIjoyFolderName();
    }

    public static boolean isExternalPath(String path) {
        // A null path gives false. Any path that does not contain the primary storage path gives
        // true; for example, "/storage/sdcard1/a.mp4" is external when primary storage is
        // "/storage/emulated/0".
        return path != null && !path.contains(Environment.getExternalStorageDirectory().getPath());
    }
}
