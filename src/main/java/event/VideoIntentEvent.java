package event;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when an intent to play a video file has been handled. Result 0 means nothing to open, 1
 * an item was found and queued, 2 the media is not in the library yet.
 */
public class VideoIntentEvent {

    private final int result;
    private final MediaItem mediaItem;

    public VideoIntentEvent(int result, MediaItem mediaItem) {
        this.result = result;
        this.mediaItem = mediaItem;
    }

    /** Builds an event for the given result. */
    public static VideoIntentEvent create(int result, MediaItem mediaItem) {
        return new VideoIntentEvent(result, mediaItem);
    }

    /** 0 nothing to open, 1 item queued, 2 media not scanned yet. */
    public int getResult() {
        return result;
    }

    /** The item found, or null. */
    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
