package selection;

/**
 * Posted when the number of media picked in the media selection screen changes.
 */
public class QueueSizeEvent {

    private final int size;

    public QueueSizeEvent(int size) {
        this.size = size;
    }

    /** The number of picked media. */
    public int getSize() {
        return size;
    }
}
