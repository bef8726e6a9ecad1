package buffering;

/**
 * Sent through the custom-event path when a stream stops buffering.
 */
public class BufferingEndEvent {

    public BufferingEndEvent() {
    }
}
