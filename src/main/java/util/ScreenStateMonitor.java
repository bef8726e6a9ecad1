package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the screen going off and on. The system sends these broadcasts only to receivers
 * registered at run time, so the monitor registers one on the application context when its
 * first listener is added.
 */
public final class ScreenStateMonitor {
    /** Screen switched off. */
    public static final int STATE_OFF = 0;
    /** Screen switched on. */
    public static final int STATE_ON = 1;

    private static final ScreenStateMonitor instance = new ScreenStateMonitor();

    private final List<ScreenStateListener> listeners = new ArrayList<>();
    /** The application context the receiver is registered with. */
    private Context registeredWith;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state;
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                state = STATE_OFF;
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                state = STATE_ON;
            } else {
                return;
            }
            for (ScreenStateListener listener : new ArrayList<>(listeners)) {
                listener.onScreenStateChanged(state);
            }
        }
    };

    /**
     * Hears the screen state: STATE_ON or STATE_OFF.
     */
    public interface ScreenStateListener {
        void onScreenStateChanged(int state);
    }

    private ScreenStateMonitor() {
    }

    public static ScreenStateMonitor getInstance() {
        return instance;
    }

    public synchronized void addListener(ScreenStateListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Context context = AppContext.getInstance().getContext();
        if (registeredWith != context && context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter);
            registeredWith = context;
        }
    }

    public synchronized void removeListener(ScreenStateListener listener) {
        listeners.remove(listener);
    }
}
