/*
 * Decides after a screen off-then-on cycle whether a lock is needed. It times how long the screen
 * stayed off and compares that with a delay taken from the video preferences.
 */
package app.standby;

import android.os.SystemClock;

import app.player.common.VideoPreferences;

import lock.LockTimeType;

import util.ScreenStateMonitor;

public class ScreenStateTracker implements ScreenStateMonitor.ScreenStateListener {

    private int lastState = 1;
    private long stateChangeTime;
    /**
     * Static, so shared by every tracker; it starts true, and this class only ever sets it to
     * true.
     */
    public static boolean lockRequired = true;

    /**
     * Returns 100 ms when any immediate-lock option applies, otherwise one minute. For example, a
     * screen off for 30 s triggers a lock only under an immediate option.
     */
    private long getLockDelay(){
        if(VideoPreferences.getInstance().isLockImmediately() || VideoPreferences.getInstance().getNewLockImmediately() ==
                LockTimeType.TYPE_LEAVE.getValue() || VideoPreferences.getInstance().getNewLockImmediately() == LockTimeType.TYPE_IMMEDIATELY.getValue()){
            return 100;
        }

        return 1000 * 60;
    }

    // state: 1 = screen on, 0 = screen off
    @Override
    public void onScreenStateChanged(int state) {
        // Only transitions count, so repeated off reports keep the first timestamp.
        // elapsedRealtime keeps counting while the device sleeps, so the whole off period is
        // measured.
        if (lastState == 1 &&
                state == 0) {
            stateChangeTime = SystemClock.elapsedRealtime();
        } else if (lastState == 0 &&
                state == 1) {
            if (SystemClock.elapsedRealtime() - stateChangeTime > getLockDelay()) {
                lockRequired = true;
            }
        }
        this.lastState = state;
    }
}
