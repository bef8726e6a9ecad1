package event;

/**
 * RecyclerView payload telling a video row to refresh only its background (selection state).
 */
public class PayloadUpdateEvent {

    public PayloadUpdateEvent() {
    }
}
