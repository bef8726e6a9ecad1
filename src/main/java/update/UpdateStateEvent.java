package update;

/**
 * Delivered to observers of the update checker when its state changes.
 */
public class UpdateStateEvent {

    private final boolean newVersion;

    public UpdateStateEvent(boolean newVersion) {
        this.newVersion = newVersion;
    }

    /** True when a newer version is available. */
    public boolean hasNewVersion() {
        return newVersion;
    }
}
