package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

import data.MediaLibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Play recorder of a controller: notes which item started playing (recently played list) and
 * keeps the position to resume each item from. Library writes run on one background thread in
 * call order.
 */
public class PlayerSettings {
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PlayRecorder");
        thread.setDaemon(true);
        return thread;
    });

    private MediaItem currentItem;
    private int lastProgress;

    /**
     * The item started playing: its last-play time (set by the caller) is written to the library,
     * which puts it on top of the recently played list and counts the play. The saved play queue
     * (set -9) stays as the player's list set it.
     */
    public void recordPlay(final MediaItem item) {
        if (item == null || item.getId() == -1) {
            return;
        }
        currentItem = item;
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.updateMediaItems(MediaItemComparator.toMediaList(item));
            }
        });
    }

    /** The video player moved to this item; recorded like recordPlay. */
    public void onItemStarted(MediaItem item) {
        lastProgress = item == null ? 0 : item.getPlayPosition();
        recordPlay(item);
    }

    /** The latest position of the playing item, kept until the next saveProgress. */
    public void updateProgress(int position) {
        lastProgress = position;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    /**
     * Stores the position the item should resume from on the item and in the library. Nothing is
     * stored for a null item or the empty placeholder.
     */
    public void saveProgress(final MediaItem item, int position) {
        if (item == null || item.getId() == -1) {
            return;
        }
        item.setPlayPosition(Math.max(0, position));
        if (item == currentItem) {
            lastProgress = position;
        }
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.updateMediaItems(MediaItemComparator.toMediaList(item));
            }
        });
    }
}
