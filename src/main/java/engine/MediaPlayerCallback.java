package engine;

/**
 * The owner of a MediaPlayerWrapper. The wrapper asks it whether playback is meant to be running,
 * which decides how a new display surface is filled.
 */
public interface MediaPlayerCallback {

    void start();

    void pause();

    boolean isPlaying();

    int getDuration();
}
