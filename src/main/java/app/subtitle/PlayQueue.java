/*
 * Holds a single process-wide queue of media items and media sets, together with an active flag
 * and an optional listener. Only addItem and removeItem notify the listener; bulk adds, clears and
 * set changes happen silently. reset returns everything to the starting state and also drops the
 * listener. The getters return the live lists, so callers edit the queue itself.
 */
package app.subtitle;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import util.ListUtil;

public class PlayQueue {
    private static volatile PlayQueue instance;
    private List<MediaItem> items = new ArrayList<>();
    private List<MediaSet> sets = new ArrayList<>();
    private boolean active = false;

    public interface PlayQueueListener {
        void onItemAdded(MediaItem item);

        void onItemRemoved(MediaItem item);
    }

    private PlayQueueListener listener;

    public static PlayQueue getInstance() {
        // Double-checked locking on the volatile field creates only one instance, even when the
        // first calls race.
        if (instance == null) {
            synchronized (PlayQueue.class) {
                if (instance == null) {
                    instance = new PlayQueue();
                }
            }
        }
        return instance;
    }

    private PlayQueue() {
    }

    public void addItem(MediaItem item) {
        items.add(item);
        if (listener != null) {
            listener.onItemAdded(item);
        }
    }

    /**
     * Appends the whole list without telling the listener.
     */
    public void addItems(List<MediaItem> items) {
        this.items.addAll(items);
    }

    public void addSet(MediaSet set) {
        sets.add(set);
    }

    public long getTotalDuration() {
        // Sums item durations into a long; an empty queue gives 0.
        long totalDuration = 0;
        if (!ListUtil.isEmpty(items)) {
            for (MediaItem mediaItem : items) {
                totalDuration += mediaItem.getDuration();
            }
        }
        return totalDuration;
    }

    public void clearSets() {
        sets.clear();
    }

    public void clearItems() {
        items.clear();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public List<MediaSet> getSets() {
        return sets;
    }

    public boolean isItemsEmpty() {
        return items.size() == 0;
    }

    public boolean isSetsEmpty() {
        return sets.isEmpty();
    }

    public boolean isActive() {
        return active;
    }

    public void removeItem(MediaItem item) {
        // The listener is told of the removal even when the item was not in the list.
        items.remove(item);
        if (listener != null) {
            listener.onItemRemoved(item);
        }
    }

    public void reset() {
        // Also clears the listener, so whoever relies on callbacks must call setListener again
        // after a reset.
        active = false;
        items.clear();
        sets.clear();
        listener = null;
    }

    public void setListener(PlayQueueListener listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
