package util;

import android.view.View;
import android.widget.TextView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import app.player.AudioController;
import entity.DuplicateGroup;

/**
 * State around the play queue, in two roles.
 * <p>
 * An instance made with the public constructor drives the play-queue header of a song list: it
 * shows the number of songs (when the header is a TextView), is hidden until {@link #setShown}
 * and plays the whole list when tapped.
 * <p>
 * The shared instance ({@link #getInstance()}) serves the duplicate finder: {@link #filter}
 * groups videos that are copies of one another (same size and same length) and hands the groups
 * to the registered {@link CustomEventListener}s on the main thread.
 */
public class PlayQueueState {

    /** Receives the duplicate finder's results (and the screen's own custom events). */
    public interface CustomEventListener {
        void onCustomEvent(Object event);

        /** The groups of duplicate videos (a list of {@link DuplicateGroup}), on the main thread. */
        void onGroupsLoaded(List groups);
    }

    private static volatile PlayQueueState instance;

    private final List<CustomEventListener> listeners = new CopyOnWriteArrayList<>();
    /** Bumped by release, so a filter still running drops its result. */
    private volatile int generation;

    private final BaseActivity activity;
    private final View headerView;
    private final MediaSet mediaSet;
    private Supplier<List<MediaItem>> itemsProvider;

    public static PlayQueueState getInstance() {
        if (instance == null) {
            synchronized (PlayQueueState.class) {
                if (instance == null) {
                    instance = new PlayQueueState(null, null, null);
                }
            }
        }
        return instance;
    }

    /**
     * Binds the header view of a song list; the header starts hidden.
     */
    public PlayQueueState(BaseActivity activity, View headerView, MediaSet mediaSet) {
        this.activity = activity;
        this.headerView = headerView;
        this.mediaSet = mediaSet;
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
            headerView.setOnClickListener(v -> playAll());
        }
    }

    // ---- list header ----

    /** Supplies the songs of the list, which a tap on the header plays. */
    public void setItemsProvider(Supplier<List<MediaItem>> provider) {
        this.itemsProvider = provider;
    }

    public void setShown(boolean shown) {
        if (headerView != null) {
            headerView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the number of songs, e.g. "Songs (12)". */
    public void updateCount(int count) {
        if (headerView instanceof TextView && activity != null) {
            ((TextView) headerView).setText(activity.getString(R.string.songs) + " (" + count + ")");
        }
    }

    private void playAll() {
        List<MediaItem> items = itemsProvider != null ? itemsProvider.get() : null;
        if (items != null && !items.isEmpty()) {
            AudioController.getInstance().playList(mediaSet, new ArrayList<>(items));
        }
    }

    // ---- duplicate finder ----

    public void register(CustomEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(CustomEventListener listener) {
        listeners.remove(listener);
    }

    /** Forgets all listeners and drops the result of a filter still running. */
    public void release() {
        generation++;
        listeners.clear();
    }

    /**
     * Groups the videos by size and length (files of unknown size are skipped) and keeps the
     * groups of two or more, in the order of the list. May run on any thread; the listeners get
     * the groups on the main thread.
     */
    public void filter(List<MediaItem> items) {
        final int startGeneration = generation;
        Map<String, List<MediaItem>> byKey = new LinkedHashMap<>();
        if (items != null) {
            for (MediaItem item : items) {
                if (item == null || item.getSize() <= 0) {
                    continue;
                }
                String key = item.getSize() + ":" + item.getDuration();
                List<MediaItem> list = byKey.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    byKey.put(key, list);
                }
                list.add(item);
            }
        }
        final List<DuplicateGroup> groups = new ArrayList<>();
        for (List<MediaItem> list : byKey.values()) {
            if (list.size() > 1) {
                groups.add(new DuplicateGroup(list));
            }
        }
        MainHandler.getInstance().post(() -> {
            if (startGeneration != generation) {
                return;
            }
            for (CustomEventListener listener : listeners) {
                listener.onGroupsLoaded(groups);
            }
        });
    }
}
