package playerevents;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the video player starts a new item. The flag is true when the item starts playing.
 */
public class MusicItemEvent {

    private final MediaItem item;
    private final boolean started;

    public MusicItemEvent(MediaItem item, boolean started) {
        this.item = item;
        this.started = started;
    }

    /** Builds an event for the given item. */
    public static MusicItemEvent of(MediaItem item, boolean started) {
        return new MusicItemEvent(item, started);
    }

    /** The started item. */
    public MediaItem getItem() {
        return item;
    }

    /** True when the item starts playing. */
    public boolean isStarted() {
        return started;
    }
}
