package event;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the subtitle chosen for a video changes, so lists and open players refresh that
 * item.
 */
public class SubtitleChangeEvent {

    private final MediaItem item;

    public SubtitleChangeEvent(MediaItem item) {
        this.item = item;
    }

    /** Builds an event for the given video. */
    public static SubtitleChangeEvent create(MediaItem item) {
        return new SubtitleChangeEvent(item);
    }

    /** The video whose subtitle changed. */
    public MediaItem getItem() {
        return item;
    }
}
