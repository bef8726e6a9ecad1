package buffering;

/**
 * Sent through the custom-event path while a stream buffers, with the download speed text.
 */
public class BufferSpeedEvent {

    private final String speed;

    public BufferSpeedEvent(String speed) {
        this.speed = speed;
    }

    /** The buffering speed as shown, e.g. 120KB/s. */
    public String getSpeed() {
        return speed;
    }
}
