/*
 * Builds the intents that target the music play service or relaunch a given activity, and wraps a
 * service intent in a PendingIntent. The intent from createServiceIntent can be passed to
 * createServicePendingIntent, which picks a foreground-service or a plain-service PendingIntent
 * based on a DeviceUtil check.
 */
package app.player.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.mediaplayer.service.MusicPlayService;

import util.DeviceUtil;

public abstract class IntentUtils {
    public static Intent createServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }

    public static Intent createLauncherIntent(Context context, Class cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("hideEnterAd",true);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, cls);
        intent.setFlags(270532640);
        return intent;
    }

    public static PendingIntent createServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (DeviceUtil.supportsForegroundService()) {
            // A PendingIntent from getForegroundService starts the service as a foreground
            // service, which must then call startForeground promptly or the system stops it.
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }
}
