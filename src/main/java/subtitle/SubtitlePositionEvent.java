package subtitle;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the subtitle position or offset saved for a video changes, so lists update their
 * copy of the item.
 */
public class SubtitlePositionEvent {

    private final MediaItem mediaItem;

    public SubtitlePositionEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /** Builds an event for the given video. */
    public static SubtitlePositionEvent create(MediaItem mediaItem) {
        return new SubtitlePositionEvent(mediaItem);
    }

    /** The video with its new subtitle values. */
    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
