/*
 * Wraps an existing Handler.Callback. For the msg.what codes listed in handleMessage, it first
 * empties the pending work collection through QueuedWorkFlusher, then hands every message to the
 * delegate and returns its result.
 */
package prefs;

import android.os.Handler;
import android.os.Message;

public class FlushingCallback implements Handler.Callback {
    /**
     * May be null when the handler had no callback before the hook.
     */
    private Handler.Callback delegate;

    public FlushingCallback(Handler.Callback delegate) {
        this.delegate = delegate;
    }

    private void flushQueuedWork() {
        QueuedWorkFlusher.flushPendingWork();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 137:
            case 115:
            case 116:
                flushQueuedWork();
                break;
        }

        if (delegate != null) {
            return delegate.handleMessage(msg);
        }

        // Returning false lets the Handler still run its own handleMessage when there is no delegate.
        return false;
    }
}
