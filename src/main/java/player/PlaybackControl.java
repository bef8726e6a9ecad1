/*
 * Minimal control surface BasePlayer needs for toggling and completion reporting.
 */
package player;

public interface PlaybackControl {

    int getDuration();

    boolean isPlaying();

    void pause();

    void start();

}
