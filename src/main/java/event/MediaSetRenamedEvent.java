package event;

import com.prisario.mediaplayer.entity.MediaSet;

/**
 * Sent through the custom-event path after a set (playlist) was renamed: carries the set before
 * and after the rename.
 */
public class MediaSetRenamedEvent {

    private final MediaSet oldSet;
    private final MediaSet newSet;

    public MediaSetRenamedEvent(MediaSet oldSet, MediaSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    /** The set as it was before the rename. */
    public MediaSet getOldSet() {
        return oldSet;
    }

    /** The set with its new name. */
    public MediaSet getNewSet() {
        return newSet;
    }
}
