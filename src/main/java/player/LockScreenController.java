package player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.player.AudioController;
import app.player.common.AppSettings;

import com.prisario.music.activity.LockScreenActivity;

import util.AppContext;

/**
 * The music lock screen: while the setting is on, turning the screen off during music playback
 * opens LockScreenActivity, so the player shows over the keyguard when the screen comes back.
 */
public final class LockScreenController {
    private static volatile LockScreenController instance;

    private final Context context;
    private boolean registered;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The setting is read again: the lock screen's "Turn off" clears it without a refresh.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && AppSettings.getInstance().isLockScreenEnabled()
                    && AudioController.getInstance().isPlaying()) {
                Intent start = new Intent(context, LockScreenActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(start);
            }
        }
    };

    private LockScreenController() {
        context = AppContext.getInstance().getContext();
    }

    public static LockScreenController getInstance() {
        if (instance == null) {
            synchronized (LockScreenController.class) {
                if (instance == null) {
                    instance = new LockScreenController();
                }
            }
        }
        return instance;
    }

    /** Follows the lock screen setting: listens for the screen turning off only while it is on. */
    public synchronized void refresh() {
        boolean enabled = AppSettings.getInstance().isLockScreenEnabled();
        if (enabled && !registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(screenOffReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(screenOffReceiver, filter);
            }
            registered = true;
        } else if (!enabled && registered) {
            context.unregisterReceiver(screenOffReceiver);
            registered = false;
        }
    }

    public synchronized boolean isActive() {
        return registered;
    }
}
