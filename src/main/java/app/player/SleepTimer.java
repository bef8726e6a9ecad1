/*
 * Singleton countdown that either stops playback when time runs out or arms PlayerController to
 * stop at the end of the current item. start and startSleepTimer set a deadline and send a first
 * message to a Handler. The Handler reposts itself every second, reporting time left to listeners
 * until it calls onTimeUp. Listener notifications and the state field are updated together on the
 * main thread. PlayerController calls back into onTimeUp and cancel, so the two singletons drive
 * each other.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.prisario.music.activity.base.MyApplication;
import com.mine.videoplayer.R;

import executor.BackgroundExecutor;
import util.AppContext;
import util.MainHandler;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {
    private List<Listener> listeners = new ArrayList<>();
    /**
     * Reset to 15 by cancel, stop, onTimeUp and sleepAfterTrack; getRemainingMinutes returns this
     * value.
     */
    private int timerMinutes = 15;
    /**
     * Starts at 3 and changes only in notifyListeners and sleepAfterTrack.
     */
    private int state = 3;
    /**
     * Deadline on the SystemClock.elapsedRealtime clock, which ignores wall-clock changes and
     * keeps counting during device sleep.
     */
    private long endTime;
    private int sleepMinutes;
    private boolean active;
    private static volatile SleepTimer instance;
    /**
     * Bound to the looper of the thread that first calls getInstance. Each message computes the
     * time left; above 0 it reports state 0 and reschedules itself in 1000 ms, otherwise it calls
     * onTimeUp. For example, 1500 ms left reports 1500, the next tick sees about 500, and the one
     * after fires onTimeUp.
     */
    private Handler tickHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            long remaining = endTime - SystemClock.elapsedRealtime();
            if (remaining > 0) {
                notifyListeners(0, remaining);
                sendEmptyMessageDelayed(0, 1000);
            } else
                onTimeUp();
        }
    };
    public interface Listener {
        void onTick(int state, long remaining);
    }
    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Only the main thread writes state and calls listeners; other threads re-post the call, so
     * state lags until that post runs.
     */
    private void notifyListeners(final int newState, final long remaining) {
        if (BackgroundExecutor.isMainThread()) {
            state = newState;
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onTick(newState, remaining);
                }
            }
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(newState, remaining);
            }
        });
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners hear state 3 only when the state is not already 3.
     */
    public void cancel() {
        tickHandler.removeMessages(0);
        active = false;
        timerMinutes = 15;
        if (state != 3) {
            notifyListeners(3, 0L);
        }
    }

    /**
     * Zero or negative minutes turn the timer off and also disarm any sleep-at-end on
     * PlayerController. Otherwise the deadline is minutes times 60000 ms from now, so 15 gives
     * 900000 ms, and pending ticks are dropped before the first immediate one.
     */
    public void start(Context context,int minutes) {
        active = true;
        this.timerMinutes = minutes;
        sleepMinutes = minutes;
        if (minutes <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
            PlayerController.getInstance().cancelSleepAtEnd();
            cancel();
        } else {
            ToastUtil.show(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
            endTime = SystemClock.elapsedRealtime() + ((long) (minutes * 60 * 1000));
            tickHandler.removeMessages(0);
            tickHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Reports state 2 to listeners and stops playback with service exit only when the current item
     * is valid; the toast appears only in display state 2 or 3.
     */
    public void onTimeUp() {
        active = false;
        timerMinutes = 15;
        MyApplication myApplication = (MyApplication) AppContext.getInstance().getApplication();
        int pageType = PlayerController.getInstance().getDisplay().getState();
        if (pageType == 2 || pageType == 3) {
            ToastUtil.show(myApplication, R.string.player_more_sleeping);
        }
        notifyListeners(2, 0L);
        if (PlayerController.getInstance().getCurrentItem().isValid()) {
            PlayerController.getInstance().stopPlayback(true);
        }
    }

    public int getRemainingMinutes() {
        return timerMinutes;
    }

    /** 0 ticking, 1 after this item, 2 time up, 3 idle. */
    public int getState() {
        return state;
    }

    /** Milliseconds left while ticking, otherwise 0. */
    public long getRemainingTime() {
        return state == 0 ? Math.max(0L, endTime - SystemClock.elapsedRealtime()) : 0L;
    }

    /**
     * Ends a "sleep after this item" once the item has finished: no more ticks, and listeners hear
     * that the time is up. Unlike onTimeUp, playback is not stopped here; the caller already did.
     */
    public void stop() {
        tickHandler.removeMessages(0);
        active = false;
        timerMinutes = 15;
        notifyListeners(2, 0L);
    }

    /**
     * Returns the last requested minutes while ticking or waiting for the item end, otherwise 0.
     */
    public int getSleepMinutes() {
        int current = state;
        if (current == 0 || current == 1) {
            return sleepMinutes;
        }
        return 0;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Same countdown as start, except it leaves timerMinutes untouched and sets active to false.
     */
    public void startSleepTimer(Context context,int minutes) {
        active = false;
        sleepMinutes = minutes;
        if (minutes <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
            PlayerController.getInstance().cancelSleepAtEnd();
            cancel();
        } else {
            ToastUtil.show(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
            endTime = SystemClock.elapsedRealtime() + ((long) (minutes * 60 * 1000));
            tickHandler.removeMessages(0);
            tickHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Stops any countdown and sets state 1 directly, without notifying listeners;
     * PlayerController.onStateRefreshed calls onTimeUp when the current item completes.
     */
    public void sleepAfterTrack() {
        tickHandler.removeMessages(0);
        state = 1;
        PlayerController.getInstance().armSleepAtEnd();
        active = false;
        timerMinutes = 15;
    }
}
