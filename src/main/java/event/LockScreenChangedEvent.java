package event;

/**
 * Sent through the custom-event path when the lock-screen player setting changes.
 */
public class LockScreenChangedEvent {

    public LockScreenChangedEvent() {
    }
}
