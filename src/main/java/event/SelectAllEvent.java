package event;

/**
 * Sent through the custom-event path when select-all changes on a download list. The type names
 * the list (0 the tasks, 1 the downloaded videos); the last flag is true when the change comes
 * from the screen's own select-all button rather than from the list.
 */
public class SelectAllEvent {

    private final boolean selectAll;
    private final int type;
    private final boolean fromUser;

    public SelectAllEvent(boolean selectAll, int type, boolean fromUser) {
        this.selectAll = selectAll;
        this.type = type;
        this.fromUser = fromUser;
    }

    /** Builds an event for the given selection state, list type and origin. */
    public static SelectAllEvent create(boolean selectAll, int type, boolean fromUser) {
        return new SelectAllEvent(selectAll, type, fromUser);
    }

    /** True when everything is selected. */
    public boolean isSelectAll() {
        return selectAll;
    }

    /** 0 for the download tasks, 1 for the downloaded videos. */
    public int getType() {
        return type;
    }

    /** True when the user pressed the screen's select-all button. */
    public boolean isFromUser() {
        return fromUser;
    }
}
