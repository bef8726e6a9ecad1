package events;

/**
 * Posted when the storage permission state is known, telling the video lists whether to show
 * their permission tip.
 */
public class PermissionEvent {

    private final boolean showTip;

    public PermissionEvent(boolean showTip) {
        this.showTip = showTip;
    }

    /** Builds an event for the given tip state. */
    public static PermissionEvent create(boolean showTip) {
        return new PermissionEvent(showTip);
    }

    /** True when the permission is missing and the tip should show. */
    public boolean shouldShowTip() {
        return showTip;
    }
}
