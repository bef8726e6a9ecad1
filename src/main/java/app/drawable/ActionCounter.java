/*
 * Keeps one shared count of failed lock password checks, seeded from VideoPreferences when the
 * singleton is first built and written back to it after every change, so the value survives
 * restarts.
 */
package app.drawable;

import app.player.common.VideoPreferences;

public class ActionCounter {
    private static volatile ActionCounter instance;
    private int count;

    private ActionCounter() {
        // The stored count is read only once, here; later reads come from the field.
        this.count = VideoPreferences.getInstance().getLockVerifyPasswordErrorCount();
    }

    public static ActionCounter getInstance() {
        if (instance == null) {
            synchronized (ActionCounter.class) {
                if (instance == null) {
                    instance = new ActionCounter();
                }
            }
        }
        return instance;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
        VideoPreferences.getInstance().setLockVerifyPasswordErrorCount(count);
    }

    public void reset() {
        count = 0;
        VideoPreferences.getInstance().setLockVerifyPasswordErrorCount(count);
    }
}
