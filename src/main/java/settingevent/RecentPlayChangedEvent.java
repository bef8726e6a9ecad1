package settingevent;

/**
 * Posted when the recently-played setting changes.
 */
public class RecentPlayChangedEvent {

    public RecentPlayChangedEvent() {
    }
}
