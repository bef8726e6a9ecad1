/*
 * Opens the screen where the user can grant the draw-over-other-apps permission, picking the
 * intent from platform support or from vendor ROM detection. openOverlayPermissionSettings tries
 * the DeviceUtil check first, then Huawei by manufacturer, then MIUI, QiKU, Flyme and ColorOS in
 * that order. Each route builds a vendor-specific intent and hands it to startSettingsActivity.
 * ROM detection and version parsing read system properties by running getprop in a child process.
 * Two static flags hold state shared across callers: the last result of checkOverlayPermission and
 * whether the float-window dialog has been shown.
 */
package app.player.common;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.prisario.base.activity.BActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;

import util.DeviceUtil;
import util.IoUtils;
import app.video.dialog.FloatWindowPermissionDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class OverlayPermissionHelper {
    /**
     * Process-wide flags: overlayGranted is overwritten on each checkOverlayPermission call, and
     * floatDialogShown changes only through setFloatDialogShown.
     */
    private static boolean overlayGranted, floatDialogShown;

    /**
     * Parses the text after the first underscore as a double, so "EmotionUI_3.1" gives 3.1. With
     * no underscore, indexOf gives -1 and the whole string is parsed. Any failure, including a
     * null property, falls back to 4.0, which sends Huawei devices to the add-view monitor screen.
     */
    private static double getEmuiVersion() {
        try {
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            return Double.parseDouble(emuiVersion.substring(emuiVersion.indexOf("_") + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 4.0;
    }

    /**
     * Drops the first character and parses the rest as an int, so "V8" gives 8. A value like
     * "V10.5" fails parseInt and gives -1, as does a missing property.
     */
    private static int getMiuiVersion() {
        String type = getSystemProperty("ro.miui.ui.version.name");
        if (type != null) {
            try {
                return Integer.parseInt(type.substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // Reads a system property through the getprop command; null when it cannot be read.
    private static String getSystemProperty(String str) {
        BufferedReader bufferedReader = null;
        String readLine;
        try {
            // Only the first line of the command's output is kept; readLine gives null if the
            // process prints nothing.
            bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("getprop " + str).getInputStream()), 1024);
            readLine = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            readLine = null;
            return readLine;
        } finally {
            // The reader is closed on both the normal and the IOException path, so the process
            // output stream is released either way.
            IoUtils.closeQuietly(bufferedReader);
        }
        return readLine;
    }

    private static boolean openAospOverlaySettings(Context context) {
        Intent aospSettingsIntent = new Intent();
        aospSettingsIntent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        return startSettingsActivity(context, aospSettingsIntent);
    }

    private static boolean openHuaweiPermissionSettings(Context context) {
        Intent intent = new Intent();
        try {
            // Each getEmuiVersion call runs getprop again, so this test may start two processes.
            // EMUI 3.1 and 4.0, and any unparseable version that reads as 4.0, reach the add-view
            // monitor screen. Other versions get the notification manager screen.
            if (getEmuiVersion() != 3.1 && getEmuiVersion() != 4.0) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
                return startSettingsActivity(context, intent);
            }
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            return startSettingsActivity(context, intent);
        } catch (SecurityException e) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            return startSettingsActivity(context, intent);
        } catch (ActivityNotFoundException e2) {
            intent.setComponent(new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
            return startSettingsActivity(context, intent);
        }
    }

    private static boolean openMeizuPermissionSettings(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return startSettingsActivity(context, intent);
    }

    private static boolean openMiuiPermissionSettings(Context context) {
        // MIUI 5 uses the generic app-details screen. Versions 6 and 7 open the same editor
        // activity, and 8 opens a different one. Any other value, including -1 from a parse
        // failure, returns false without launching anything.
        switch (getMiuiVersion()) {
            case 5:
                return openAppDetailsSettings(context);
            case 6:
                return openMiuiPermissionEditor6(context);
            case 7:
                return openMiuiPermissionEditor7(context);
            case 8:
                return openMiuiPermissionEditor8(context);
            default:
                return false;
        }
    }

    private static boolean openAppDetailsSettings(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startSettingsActivity(context, intent);
    }

    private static boolean openMiuiPermissionEditor6(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsActivity(context, intent);
    }

    private static boolean openMiuiPermissionEditor7(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsActivity(context, intent);
    }

    private static boolean openMiuiPermissionEditor8(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsActivity(context, intent);
    }

    private static boolean openColorOsSettings(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return startSettingsActivity(context, intent);
    }

    /**
     * The result says whether an intent was dispatched without error, not whether the permission
     * was granted. False means no route matched this device or the launch failed.
     */
    public static boolean openOverlayPermissionSettings(Context context) {
        // When the platform action is supported, the package: URI opens this app's own toggle
        // directly, and no vendor check runs.
        if (DeviceUtil.supportsOverlayPermissionSettings()) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            return startSettingsActivity(context, intent);
        } else if (isHuawei()) {
            return openHuaweiPermissionSettings(context);
        } else {
            // The first matching vendor wins and its result is returned even if it is false. MIUI,
            // Flyme and ColorOS each run getprop, while QiKU compares Build.MANUFACTURER
            // case-sensitively.
            if (isMiui()) {
                return openMiuiPermissionSettings(context);
            }
            if (isQikuRom()) {
                return openAospOverlaySettings(context);
            }
            if (isFlymeRom()) {
                return openMeizuPermissionSettings(context);
            }
            if (isColorOs()) {
                return openColorOsSettings(context);
            }
            return false;
        }
    }

    private static boolean isQikuRom() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    /**
     * Settings.canDrawOverlays is an API 23 method, so this call needs that level. The live answer
     * is also cached in overlayGranted.
     */
    public static boolean checkOverlayPermission(Context context) {
        overlayGranted = Settings.canDrawOverlays(context);
        return overlayGranted;
    }

    /**
     * Case-sensitive substring match, so a manufacturer reported as "Huawei" would not count.
     */
    public static boolean isHuawei() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    private static boolean isFlymeRom() {
        String displayId = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(displayId)) {
            return false;
        }
        // The lowercase test catches display ids such as "Flyme OS 8", which the case-sensitive
        // test misses.
        if (displayId.contains("flyme") || displayId.toLowerCase().contains("flyme")) {
            return true;
        }
        return false;
    }

    private static boolean isMiui() {
        // Any non-empty version name counts, even one getMiuiVersion cannot parse. Such a device
        // then gets false from openMiuiPermissionSettings and never reaches the later vendor
        // checks.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static boolean isColorOs() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    public static boolean isFloatDialogShown() {
        return floatDialogShown;
    }

    public static void setFloatDialogShown(boolean floatDialogShown) {
        OverlayPermissionHelper.floatDialogShown = floatDialogShown;
    }

    public static void showFloatWindowDialog(BActivity bActivity, boolean isSDCardPermission) {
        new FloatWindowPermissionDialog()
                .show(bActivity.getSupportFragmentManager(), "DialogFloatWindowPermissionDialogFloatWindowPermission");
    }

    // Only the video activities can launch the settings screen; other contexts are treated as handled.
    private static boolean startSettingsActivity(Context context, Intent intent) {
        try {
            intent.setFlags(268435456);
            // The settings screen's return arrives in the launching activity's onActivityResult
            // with request code 10119.
            if (context instanceof VideoPlayActivity) {
                ((VideoPlayActivity) context).startActivityForResult(intent, 10119);
            }else if ((context instanceof VideoSettingsActivity)) {
                ((VideoSettingsActivity) context).startActivityForResult(intent, 10119);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A launch failure, such as ActivityNotFoundException for a vendor activity absent on
            // this device, yields false so the caller can react.
            return false;
        }
    }
}
