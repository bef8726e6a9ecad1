/*
 * Empties the collection of pending Runnables that android.app.QueuedWork keeps in a static field.
 * The first call reads that field through ClassUtil, choosing its name by DeviceUtil.isAtLeastO,
 * and caches it in pendingWork. Later calls clear the cached collection directly.
 */
package prefs;

import util.ClassUtil;
import util.DeviceUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class QueuedWorkFlusher {
    /**
     * Turned off for the rest of the process after one failed reflective read. A read that returns
     * null without throwing leaves it on, so the lookup is retried on the next call.
     */
    private static boolean reflectionEnabled = true;
    public static Collection pendingWork;

    private QueuedWorkFlusher() {
        // not instantiable
    }

    @SuppressWarnings("unchecked")
    public static void flushPendingWork() {
        if (pendingWork == null && reflectionEnabled) {
            try {
                if (DeviceUtil.isAtLeastO()) {
                    pendingWork = (LinkedList<Runnable>) ClassUtil.getStaticField(
                            "android.app.QueuedWork",
                            "sFinishers"
                    );
                } else {
                    pendingWork = (ConcurrentLinkedQueue<Runnable>) ClassUtil.getStaticField(
                            "android.app.QueuedWork",
                            "sPendingWorkFinishers"
                    );
                }
            } catch (Exception e) {
                reflectionEnabled = false;
            }
        }

        if (pendingWork != null) {
            pendingWork.clear();
        }
    }
}
