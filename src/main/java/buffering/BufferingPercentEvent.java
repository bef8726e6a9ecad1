package buffering;

/**
 * Sent through the custom-event path when the buffered share of a stream changes.
 */
public class BufferingPercentEvent {

    private final int percent;

    public BufferingPercentEvent(int percent) {
        this.percent = percent;
    }

    /** Builds an event for the given buffered percent. */
    public static BufferingPercentEvent of(int percent) {
        return new BufferingPercentEvent(percent);
    }

    /** The buffered share in percent. */
    public int getPercent() {
        return percent;
    }
}
