package music;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the current item of the audio or the video player changes.
 */
public class MusicChangedEvent {

    private final MediaItem item;

    public MusicChangedEvent(MediaItem item) {
        this.item = item;
    }

    /** Builds an event for the given current item. */
    public static MusicChangedEvent create(MediaItem item) {
        return new MusicChangedEvent(item);
    }

    /** The new current item; may be null when the queue is empty. */
    public MediaItem getItem() {
        return item;
    }
}
