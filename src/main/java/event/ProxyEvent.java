package event;

/**
 * Posted when the result of the audio (storage) permission request is known.
 */
public class ProxyEvent {

    private final boolean granted;

    public ProxyEvent(boolean granted) {
        this.granted = granted;
    }

    /** Builds an event for the given grant state. */
    public static ProxyEvent create(boolean granted) {
        return new ProxyEvent(granted);
    }

    /** True when the permission is granted. */
    public boolean isGranted() {
        return granted;
    }
}
