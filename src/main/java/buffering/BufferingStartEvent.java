package buffering;

/**
 * Sent through the custom-event path when a stream starts buffering.
 */
public class BufferingStartEvent {

    public BufferingStartEvent() {
    }
}
