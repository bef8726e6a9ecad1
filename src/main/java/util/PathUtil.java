package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File path helpers: name parts, parent folders, file checks, the app's folders, storage volume
 * roots and device memory.
 */
public final class PathUtil {
    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "flac", "ogg", "oga", "opus", "wma", "amr", "ape", "mid",
            "midi", "3ga", "mka", "aiff", "aif"));
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "mkv", "avi", "3gp", "3g2", "mov", "wmv", "flv", "webm", "m4v", "mpg", "mpeg",
            "ts", "m2ts", "mts", "vob", "rm", "rmvb", "asf", "f4v"));

    private PathUtil() {
    }

    /** The last path segment, extension included. */
    public static String getFileName(String path) {
        return getFileName(path, true);
    }

    /**
     * The last path segment; without withExtension the part from the last dot on is dropped.
     */
    public static String getFileName(String path, boolean withExtension) {
        if (path == null) {
            return null;
        }
        String name = path;
        int end = name.length();
        while (end > 1 && name.charAt(end - 1) == '/') {
            end--;
        }
        name = name.substring(0, end);
        int slash = name.lastIndexOf('/');
        if (slash >= 0 && slash < name.length() - 1) {
            name = name.substring(slash + 1);
        }
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /** The file name without its extension, e.g. "clip" for "/a/b/clip.mp4". */
    public static String getNameWithoutExtension(String path) {
        return getFileName(path, false);
    }

    /**
     * The extension of the file name: ".mp4" with withDot, "mp4" without; "" when there is none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path, true);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /** The path of the folder that holds the file, or null. */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    /** Deletes the file (or empty folder); returns whether it is gone. */
    public static boolean deleteFile(File file) {
        return file == null || !file.exists() || file.delete();
    }

    /**
     * Deletes the file at path; with recursive a folder is deleted with all its content.
     */
    public static boolean deleteFile(String path, boolean recursive) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child.getAbsolutePath(), true);
                }
            }
        }
        return deleteFile(file);
    }

    /**
     * Creates an empty file at path if it does not exist; with createParents the missing
     * folders are made first. Returns whether the file exists afterwards.
     */
    public static boolean createFile(String path, boolean createParents) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (createParents && parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** True when the path names an existing file or folder that the app can read. */
    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    /** True when the folder exists and the app may write into it. */
    public static boolean isWritable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.canWrite();
    }

    /**
     * True when the file cannot be read with the permissions the app holds (without storage
     * permission, shared files even look absent).
     */
    public static boolean requiresPermission(String path) {
        return !TextUtils.isEmpty(path) && !new File(path).canRead();
    }

    /** True for file names with an audio or video extension. */
    public static boolean isMediaFile(String path) {
        String ext = getExtension(path, false).toLowerCase(Locale.US);
        return AUDIO_EXTENSIONS.contains(ext) || VIDEO_EXTENSIONS.contains(ext);
    }

    /** True for file names with an audio extension. */
    public static boolean isMusicFile(String path) {
        return AUDIO_EXTENSIONS.contains(getExtension(path, false).toLowerCase(Locale.US));
    }

    /**
     * The app's own folder on external storage, ending with "/"; the internal files folder when
     * no external storage is mounted.
     */
    public static String getAppDir() {
        Context context = AppContext.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** Folder for downloaded files (subtitles), ending with "/". */
    public static String getDownloadPath() {
        String path = getAppDir() + "Download/";
        new File(path).mkdirs();
        return path;
    }

    /** Folder for converted and cut media, ending with "/". */
    public static String getOutputDir() {
        String path = getAppDir() + "Output/";
        new File(path).mkdirs();
        return path;
    }

    /**
     * base + suffix when no such file exists yet, else base + "(n)" + suffix with the smallest
     * free n from 1.
     */
    public static String getUniquePath(String base, String suffix) {
        String path = base + suffix;
        int n = 1;
        while (new File(path).exists()) {
            path = base + "(" + n + ")" + suffix;
            n++;
        }
        return path;
    }

    /**
     * Roots of the mounted storage volumes, the primary one first (e.g.
     * "/storage/emulated/0", "/storage/1234-5678").
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            paths.add(primary.getAbsolutePath());
        }
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                String root = path.substring(0, index);
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        return paths;
    }

    /**
     * The MediaStore relative path ("Music/Sub/") of the folder holding the file, measured from
     * its storage volume root. When the file lies on no known volume the given path instance
     * itself is returned.
     */
    public static String toRelativePath(String path) {
        if (path == null) {
            return null;
        }
        Context context = AppContext.getInstance().getContext();
        String parent = getParentPath(path);
        if (context == null || parent == null) {
            return path;
        }
        for (String root : getStoragePaths(context)) {
            if (parent.equals(root)) {
                return path;
            }
            if (parent.startsWith(root + "/")) {
                return parent.substring(root.length() + 1) + "/";
            }
        }
        return path;
    }

    /**
     * The path as shown to the user: relative to its storage volume root (the primary storage
     * root shows as "/").
     */
    public static String getDisplayPath(String path) {
        if (path == null) {
            return null;
        }
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return path;
        }
        for (String root : getStoragePaths(context)) {
            if (path.equals(root)) {
                return "/";
            }
            if (path.startsWith(root + "/")) {
                return path.substring(root.length());
            }
        }
        return path;
    }

    /** Memory in bytes that the system can still give to apps. */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        return info == null ? 0 : info.availMem;
    }

    /** Total memory of the device in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        return info == null ? 0 : info.totalMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }
}
