package events;

/**
 * Posted when the A-B repeat range is chosen, in milliseconds.
 */
public class ABSelectedEvent {

    private final int start;
    private final int end;

    public ABSelectedEvent(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** Builds an event for the given range. */
    public static ABSelectedEvent create(int start, int end) {
        return new ABSelectedEvent(start, end);
    }

    /** The start of the range (A). */
    public int getStart() {
        return start;
    }

    /** The end of the range (B). */
    public int getEnd() {
        return end;
    }
}
