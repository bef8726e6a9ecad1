package speedevent;

/**
 * Custom event: the speed used while the video screen is long-pressed was changed.
 */
public class PlaySpeedConverter {
    private final float speed;

    public PlaySpeedConverter(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
