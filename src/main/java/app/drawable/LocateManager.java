package app.drawable;

import app.player.MediaItemComparator;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

/**
 * "Locate" of a video in its folder: a menu picks a video, the folder screen opens, scrolls to
 * the video and highlights it until the user scrolls, plays something or the screen closes.
 */
public final class LocateManager {
    private static volatile LocateManager instance;

    private MediaSet set;
    private MediaItem item;
    private int index = -1;
    private boolean locating;
    private SelectionListener selectionListener;

    /** Told when a row's highlight must be redrawn. */
    public interface SelectionListener {
        void onItemStateChanged(int position, boolean visible);
    }

    private LocateManager() {
    }

    public static LocateManager getInstance() {
        if (instance == null) {
            synchronized (LocateManager.class) {
                if (instance == null) {
                    instance = new LocateManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setSet(MediaSet set) {
        this.set = set;
    }

    public synchronized MediaSet getSet() {
        return set;
    }

    /** The video to locate; locating starts with it. */
    public synchronized void setItem(MediaItem item) {
        this.item = item;
        locating = item != null;
    }

    /** The video's position in its folder list, -1 when unknown. */
    public synchronized void setIndex(int index) {
        this.index = index;
    }

    public synchronized int getLocatePosition() {
        return index;
    }

    /** Whether a video is being located (highlighted). */
    public synchronized boolean isActive() {
        return item != null;
    }

    /** Whether the folder screen still has to scroll to the video. */
    public synchronized boolean isLocating() {
        return locating && item != null;
    }

    public synchronized boolean isLocateItem(MediaItem candidate) {
        return item != null && candidate != null && MediaItemComparator.isSame(item, candidate);
    }

    public synchronized void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /** Ends the locate; the highlighted row is redrawn without highlight. */
    public void cancelLocate() {
        SelectionListener listener;
        int position;
        synchronized (this) {
            if (item == null) {
                return;
            }
            listener = selectionListener;
            position = index;
            item = null;
            locating = false;
        }
        if (listener != null && position >= 0) {
            listener.onItemStateChanged(position, false);
        }
    }

    /** Ends the locate and forgets the folder. */
    public void clear() {
        cancelLocate();
        synchronized (this) {
            set = null;
            index = -1;
        }
    }

    /** The screen showing the locate closes: everything is dropped, the listener too. */
    public synchronized void release() {
        set = null;
        item = null;
        index = -1;
        locating = false;
        selectionListener = null;
    }
}
