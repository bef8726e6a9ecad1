package lrc;

import app.lyric.store.LrcFileUtil;

import executor.BackgroundExecutor;

import lyric.LrcListener;

import util.MainHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the lyric of a song for a listener: the file is found and read in the background and the
 * result is delivered on the main thread. Listeners stay registered (weakly) for their item, so a
 * changed binding (post) makes them reset and load again.
 */
public final class LrcManager {
    private static final Map<LrcListener, LrcItem> LISTENERS = new WeakHashMap<>();

    private LrcManager() {
    }

    /** Loads the item's lyric for the listener, unless the listener declines with canSearch. */
    public static void load(final LrcItem item, final LrcListener listener) {
        if (item == null || listener == null) {
            return;
        }
        synchronized (LISTENERS) {
            LISTENERS.put(listener, item);
        }
        if (!listener.canSearch(item)) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final LrcInfo info = LrcFileUtil.readLyric(item.getMediaItem());
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LISTENERS) {
                            // A newer request of the listener replaced this one.
                            if (LISTENERS.get(listener) != item) {
                                return;
                            }
                        }
                        listener.onLrcLoaded(item, info);
                    }
                });
            }
        });
    }

    /** The lyric binding of the item changed: its listeners reset and load again. */
    public static void post(final LrcItem item) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<LrcListener> affected = new ArrayList<>();
                synchronized (LISTENERS) {
                    for (Map.Entry<LrcListener, LrcItem> entry : LISTENERS.entrySet()) {
                        if (entry.getValue().isSameItem(item)) {
                            affected.add(entry.getKey());
                        }
                    }
                }
                for (LrcListener listener : affected) {
                    listener.onLrcReset(item);
                    load(item, listener);
                }
            }
        });
    }
}
