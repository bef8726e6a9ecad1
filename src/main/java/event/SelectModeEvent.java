package event;

/**
 * Sent through the custom-event path when a download list enters or leaves select (edit) mode.
 * The type names the list: 0 the download tasks, 1 the downloaded videos.
 */
public class SelectModeEvent {

    private final boolean selectMode;
    private final int type;

    public SelectModeEvent(boolean selectMode, int type) {
        this.selectMode = selectMode;
        this.type = type;
    }

    /** Builds an event for the given mode and list type. */
    public static SelectModeEvent create(boolean selectMode, int type) {
        return new SelectModeEvent(selectMode, type);
    }

    /** True when select mode is entered. */
    public boolean isSelectMode() {
        return selectMode;
    }

    /** 0 for the download tasks, 1 for the downloaded videos. */
    public int getType() {
        return type;
    }
}
