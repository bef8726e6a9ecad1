package app.ui.event;

/**
 * Sent through the custom-event path when the layout (view mode) of a set list changes.
 */
public class MediaSetUpdateEvent {

    private final int setId;
    private final int layoutType;

    public MediaSetUpdateEvent(int setId, int layoutType) {
        this.setId = setId;
        this.layoutType = layoutType;
    }

    /** The id of the set list. */
    public int getSetId() {
        return setId;
    }

    /** The new layout type. */
    public int getLayoutType() {
        return layoutType;
    }
}
