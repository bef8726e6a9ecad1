package app.order;

import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import data.MediaLibrary;
import executor.BackgroundExecutor;

/**
 * Saves the order of a playlist after the user dragged its rows. A drag reports every single
 * step, so the save waits until no step came for a moment and then writes only the last order,
 * off the main thread.
 */
public class OrderSaver {

    /** How long the saver waits after the last step before it writes. */
    private static final long DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<MediaItem> pendingItems;
    private int pendingSetId;

    private final Runnable writeTask = new Runnable() {
        @Override
        public void run() {
            final List<MediaItem> items = pendingItems;
            final int setId = pendingSetId;
            pendingItems = null;
            if (items == null) {
                return;
            }
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MediaLibrary.updateMediaSetItems(setId, items);
                }
            });
        }
    };

    /**
     * Schedules saving the given order (a copy the caller no longer changes) for the playlist
     * with the given id; a later call before the write replaces it.
     */
    public void save(List<MediaItem> items, int setId) {
        pendingItems = items;
        pendingSetId = setId;
        handler.removeCallbacks(writeTask);
        handler.postDelayed(writeTask, DELAY_MS);
    }
}
