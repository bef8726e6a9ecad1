package event;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Posted when an opening intent (a file or link sent to the app) has been handled. Result 0 means
 * nothing to open, 1 an item was found and queued, 2 the media is not in the library yet. The
 * flag tells whether the intent named a single item.
 */
public class IntentResultEvent {

    private final int resultCode;
    private final MediaItem item;
    private final boolean single;

    public IntentResultEvent(int resultCode, MediaItem item, boolean single) {
        this.resultCode = resultCode;
        this.item = item;
        this.single = single;
    }

    /** Builds an event for the given result. */
    public static IntentResultEvent create(int resultCode, MediaItem item, boolean single) {
        return new IntentResultEvent(resultCode, item, single);
    }

    /** 0 nothing to open, 1 item queued, 2 media not scanned yet. */
    public int getResultCode() {
        return resultCode;
    }

    /** The item found, or null. */
    public MediaItem getItem() {
        return item;
    }

    /** True when the intent named a single item. */
    public boolean isSingle() {
        return single;
    }
}
