/*
 * Holds the settings for playing one item: source, stream flag, decoder preference, start
 * position, speed, volume, autoplay flag, output surface and video size. Callers fill it through
 * setters, and the getters return exactly what was stored, with no checking or clamping. Fields
 * left unset keep their defaults: null, false or zero, except speed and volume.
 */
package engine;

import android.view.Surface;

/**
 * What MediaPlayerWrapper needs to open one item: the source, how to start it and the size the
 * caller already knows.
 */
public class PlayerOptions {
    private String dataSource;
    private boolean stream;
    private long decoder;
    private int startPosition;
    /**
     * Starts at 1.0f, the unscaled value, so an options object whose speed is never set is not
     * read as 0.
     */
    private float speed = 1.0f;
    /**
     * Starts at 1.0f, not 0, so leaving volume unset does not mute the item.
     */
    private float volume = 1.0f;
    private boolean playWhenReady;
    /**
     * Stays null until setDisplay is called.
     */
    private Surface display;
    /**
     * Width and height stay 0 until set, so a zero cannot be told apart from a size that was never
     * set.
     */
    private int videoWidth;
    private int videoHeight;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public long getDecoder() {
        return decoder;
    }

    /** The decoder preference of the item or the settings; only the platform decoder exists. */
    public void setDecoder(long decoder) {
        this.decoder = decoder;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public Surface getDisplay() {
        return display;
    }

    public void setDisplay(Surface display) {
        this.display = display;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
