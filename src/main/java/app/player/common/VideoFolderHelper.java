package app.player.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import storage.StorageUtils;

import java.io.File;
import java.util.Locale;

/**
 * Finds the USB (OTG) storage device attached to the phone, for the folder screens that list it
 * as an extra root.
 */
public final class VideoFolderHelper {

    private VideoFolderHelper() {
    }

    /**
     * The root path of an attached USB volume, or "" when there is none. With mountedOnly, a
     * volume that is attached but not mounted does not count.
     */
    public static String getUsbPath(Context context, boolean mountedOnly) {
        if (Build.VERSION.SDK_INT >= 24) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (manager != null) {
                for (StorageVolume volume : manager.getStorageVolumes()) {
                    if (volume.isPrimary() || !volume.isRemovable()) {
                        continue;
                    }
                    if (mountedOnly && !Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        continue;
                    }
                    String description = volume.getDescription(context);
                    String path = getPath(volume);
                    if (path != null && isUsb(description, path)) {
                        return path;
                    }
                }
            }
            return "";
        }
        String secondary = StorageUtils.getSecondaryStoragePath(context);
        if (isUsb(null, secondary)) {
            if (!mountedOnly || new File(secondary).canRead()) {
                return secondary;
            }
        }
        return "";
    }

    private static boolean isUsb(String description, String path) {
        String text = ((description == null ? "" : description) + " " + (path == null ? "" : path)).toLowerCase(Locale.ROOT);
        return text.contains("usb") || text.contains("otg") || text.contains("udisk");
    }

    private static String getPath(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= 30) {
            File directory = volume.getDirectory();
            return directory == null ? null : directory.getAbsolutePath();
        }
        try {
            Object path = StorageVolume.class.getMethod("getPath").invoke(volume);
            return path == null ? null : path.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
