package event;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when the player has prepared an item. The flag is true when the player itself reports
 * the prepare and false when a screen replays the current state on opening.
 */
public class MediaPreparedEvent {

    private final MediaItem item;
    private final boolean fromPlayer;

    public MediaPreparedEvent(MediaItem item, boolean fromPlayer) {
        this.item = item;
        this.fromPlayer = fromPlayer;
    }

    /** Builds an event for the given item. */
    public static MediaPreparedEvent create(MediaItem item, boolean fromPlayer) {
        return new MediaPreparedEvent(item, fromPlayer);
    }

    /** The prepared item. */
    public MediaItem getItem() {
        return item;
    }

    /** True when the player reported this prepare. */
    public boolean isFromPlayer() {
        return fromPlayer;
    }
}
