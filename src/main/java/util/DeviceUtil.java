package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

/**
 * Checks of the platform version and device features that decide which code paths and options
 * the app offers.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** Playback speed (MediaPlayer playback params) exists from Android 6.0. */
    public static boolean isSpeedSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True while the app sees shared storage through plain file paths: before Android 10, or on
     * Android 10 with legacy external storage.
     */
    public static boolean isLegacyStorage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy();
    }

    /** The opposite of isLegacyStorage: shared storage is reached through MediaStore. */
    public static boolean isScopedStorage() {
        return !isLegacyStorage();
    }

    /** Android 13 and later, with granular media permissions. */
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /** Android 8.0 and later. */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Android 11 and later (the platform states a maximum size for session artwork). */
    public static boolean isHighVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Custom full-size notification layouts are allowed before Android 12. */
    public static boolean isOldNotificationSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    /** True when the device can act as a USB host (USB drives). */
    public static boolean isUsbSupported() {
        Context context = AppContext.getInstance().getContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** Activities can show over the keyguard (Android 5.0 and later). */
    public static boolean isLockScreenSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** From Android 7.0, files are shared through a FileProvider content uri, not a file uri. */
    public static boolean hasFileProviderSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** The "draw over other apps" settings page exists from Android 6.0. */
    public static boolean supportsOverlayPermissionSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Services started from the background must be foreground services from Android 8.0. */
    public static boolean supportsForegroundService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
