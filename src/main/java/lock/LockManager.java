package lock;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prisario.music.model.lock.LockView;

import java.util.ArrayList;
import java.util.List;

import app.player.common.VideoPreferences;

/**
 * The lock-out of the privacy lock after too many wrong passwords: input stays blocked for
 * LOCK_SECONDS, counted down once a second to the listeners (the lock views). The end time is
 * stored, so a lock screen opened again during the lock-out continues the countdown.
 */
public final class LockManager {
    /** Length of the lock-out in seconds. */
    public static final int LOCK_SECONDS = 30;

    private static final LockManager instance = new LockManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LockStateListener> listeners = new ArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    /**
     * Hears the lock-out countdown.
     */
    public interface LockStateListener {
        /** Seconds left, once a second while locked out. */
        void onLockTimeTick(long restTime);

        /** The lock-out is over; input is allowed again. */
        void onLockTimeFinished();
    }

    private LockManager() {
    }

    public static LockManager getInstance() {
        return instance;
    }

    public void addListener(LockStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LockStateListener listener) {
        listeners.remove(listener);
    }

    /** Starts the lock-out now. */
    public void startLockCountdown() {
        VideoPreferences.getInstance().setLockTimeCountDown(System.currentTimeMillis() + LOCK_SECONDS * 1000L);
        handler.removeCallbacks(tick);
        onTick();
    }

    /**
     * Ends a running lock-out at once (the password is being reset after the security question
     * was answered); the stored end time is cleared and no more ticks follow.
     */
    public void reset() {
        handler.removeCallbacks(tick);
        VideoPreferences.getInstance().setLockTimeCountDown(0);
    }

    /**
     * Connects a lock view that was just shown: when a lock-out is still running, the view is
     * told at once and the countdown goes on.
     */
    public void bindLockView(LockView lockView) {
        addListener(lockView);
        if (getRemainingSeconds() > 0) {
            handler.removeCallbacks(tick);
            onTick();
        }
    }

    private long getRemainingSeconds() {
        long rest = VideoPreferences.getInstance().getLockTimeCountDown() - System.currentTimeMillis();
        return rest <= 0 ? 0 : (rest + 999) / 1000;
    }

    private void onTick() {
        long rest = getRemainingSeconds();
        List<LockStateListener> copy = new ArrayList<>(listeners);
        if (rest > 0) {
            for (LockStateListener listener : copy) {
                listener.onLockTimeTick(rest);
            }
            handler.postAtTime(tick, SystemClock.uptimeMillis() + 1000);
        } else {
            VideoPreferences.getInstance().setLockTimeCountDown(0);
            for (LockStateListener listener : copy) {
                listener.onLockTimeFinished();
            }
        }
    }
}
