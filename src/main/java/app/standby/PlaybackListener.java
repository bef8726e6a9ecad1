/*
 * Callbacks for playback progress in seconds, title, state and finish.
 */
package app.standby;

public interface PlaybackListener {

    void onProgressChanged(int seconds);

    void onTitleChanged(String title);

    void onStateChanged(int state);

    void onFinished();
}
