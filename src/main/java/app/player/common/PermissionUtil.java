package app.player.common;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import app.bus.EventBus;
import event.ProxyEvent;
import permission.PermissionHelper;

/**
 * Storage and media permissions of the players. From Android 13 the app asks for
 * READ_MEDIA_VIDEO and READ_MEDIA_AUDIO; before that for READ_EXTERNAL_STORAGE (and
 * WRITE_EXTERNAL_STORAGE up to Android 10). "Storage access" means access to all files: the
 * all-files permission from Android 11, the storage permission before.
 */
public final class PermissionUtil {
    /** Request code of requestAudioPermission; its result posts a ProxyEvent. */
    public static final int REQUEST_AUDIO = 10002;

    private PermissionUtil() {
    }

    /** All media permissions the app asks for at start. */
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        }
        return getStoragePermissions();
    }

    /** The permissions needed to read videos. */
    public static String[] getVideoPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        }
        return getStoragePermissions();
    }

    /** The permissions needed to read music. */
    public static String[] getAudioPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        return getStoragePermissions();
    }

    private static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** True when every media permission is granted, or all-files access is. */
    public static boolean hasPermission(Context context) {
        return hasStorageAccess(context) || PermissionHelper.hasPermissions(context, getPermissions());
    }

    public static boolean hasAudioPermission(Context context) {
        return hasStorageAccess(context) || PermissionHelper.hasPermissions(context, getAudioPermissions());
    }

    public static boolean hasVideoPermission(Context context) {
        return hasStorageAccess(context) || PermissionHelper.hasPermissions(context, getVideoPermissions());
    }

    /**
     * True with access to all files: the all-files permission from Android 11, the storage read
     * permission before.
     */
    public static boolean hasStorageAccess(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return PermissionHelper.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Asks for the music permission; the result arrives through
     * PermissionHelper.onRequestPermissionsResult and is posted as a ProxyEvent.
     */
    public static void requestAudioPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, getAudioPermissions(), REQUEST_AUDIO);
    }

    /**
     * Opens the system page that grants all-files access (Android 11 and later), or asks for the
     * storage permission on older versions; the result comes back with requestCode.
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null));
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
            }
        } else {
            ActivityCompat.requestPermissions(activity, getStoragePermissions(), requestCode);
        }
    }

    /** Opens this app's page of the system settings, where permissions can be granted. */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Book-keeping of the music permission request: remembers a refusal with "don't ask again"
     * (the screens then send the user to the settings page) and posts the result as a ProxyEvent.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, boolean granted) {
        if (requestCode != REQUEST_AUDIO) {
            return;
        }
        boolean deniedForever = false;
        if (!granted) {
            deniedForever = true;
            for (String permission : getAudioPermissions()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedForever = false;
                }
            }
        }
        VideoPreferences.getInstance().setAudioPermissionDeniedForever(deniedForever);
        EventBus.getInstance().post(new ProxyEvent(granted));
    }
}
