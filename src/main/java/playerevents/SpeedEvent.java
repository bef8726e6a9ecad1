package playerevents;

/**
 * Posted when the playback speed changes.
 */
public class SpeedEvent {

    private final float speed;

    public SpeedEvent(float speed) {
        this.speed = speed;
    }

    /** Builds an event for the given speed. */
    public static SpeedEvent create(float speed) {
        return new SpeedEvent(speed);
    }

    /** The new speed, 1.0 being normal. */
    public float getSpeed() {
        return speed;
    }
}
