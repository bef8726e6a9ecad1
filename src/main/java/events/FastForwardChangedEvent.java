package events;

/**
 * Posted when the fast-forward / rewind step setting changes. The index points into the step
 * arrays (R.array.fast_time and the matching icon arrays).
 */
public class FastForwardChangedEvent {

    private final int index;

    public FastForwardChangedEvent(int index) {
        this.index = index;
    }

    /** Builds an event for the given step index. */
    public static FastForwardChangedEvent create(int index) {
        return new FastForwardChangedEvent(index);
    }

    /** The index of the new step. */
    public int getIndex() {
        return index;
    }
}
