package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Installed-app checks, opening links to apps, and sharing this app.
 */
public final class PackageUtil {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    private PackageUtil() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the link of an app (a store page or download address) in the app that handles it;
     * returns false when none does.
     */
    public static boolean openApp(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers a share chooser with the app's name and its store link.
     */
    public static void shareApp(Activity activity) {
        ApplicationInfo info = activity.getApplicationInfo();
        CharSequence name = activity.getPackageManager().getApplicationLabel(info);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name.toString());
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + STORE_URL + activity.getPackageName());
        try {
            activity.startActivity(Intent.createChooser(intent, name));
        } catch (ActivityNotFoundException e) {
            Logger.d("PackageUtil", e);
        }
    }
}
