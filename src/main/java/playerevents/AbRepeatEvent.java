package playerevents;

/**
 * Posted when A-B repeat is turned on or off.
 */
public class AbRepeatEvent {

    private final boolean rangeState;

    public AbRepeatEvent(boolean rangeState) {
        this.rangeState = rangeState;
    }

    /** Builds an event for the given repeat state. */
    public static AbRepeatEvent of(boolean rangeState) {
        return new AbRepeatEvent(rangeState);
    }

    /** True while A-B repeat is on. */
    public boolean isRangeState() {
        return rangeState;
    }
}
