package playerevents;

/**
 * Posted when one bound of the A-B repeat range is set. The icon is the marker of that bound (A
 * or B).
 */
public class RepeatEvent {

    private final int position;
    private final int iconRes;

    public RepeatEvent(int position, int iconRes) {
        this.position = position;
        this.iconRes = iconRes;
    }

    /** Builds an event for the given bound and marker. */
    public static RepeatEvent of(int position, int iconRes) {
        return new RepeatEvent(position, iconRes);
    }

    /** The bound in milliseconds. */
    public int getPosition() {
        return position;
    }

    /** The drawable of the bound's marker. */
    public int getIconRes() {
        return iconRes;
    }
}
