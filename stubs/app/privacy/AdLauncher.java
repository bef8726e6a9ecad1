// Stand-in for the ad SDK's rate-us launcher (not served here). Instead of the SDK's rating dialog
// it opens the app's store page directly.
package app.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.adconfig.AdStyle;

/**
 * Sends the user to the app's store listing to rate it.
 */
public final class AdLauncher {

    /**
     * Receives whether the store page was opened, and whether rating was allowed to go on.
     */
    public interface ResultListener {
        void onResult(boolean ok, boolean allowed);
    }

    private AdLauncher() {
    }

    /**
     * Opens the store page of this app; the market scheme is tried first, then the web page.
     * The style and the two dialog flags configure the SDK's own dialog, which is not shown here.
     */
    public static void show(Activity activity, AdStyle style, boolean forceShow, boolean cancelable, ResultListener listener) {
        String packageName = activity.getPackageName();
        boolean opened = open(activity, Uri.parse("market://details?id=" + packageName))
                || open(activity, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        if (listener != null) {
            listener.onResult(opened, opened);
        }
    }

    private static boolean open(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
