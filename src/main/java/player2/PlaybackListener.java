/*
 * Display target given to the engine, reporting a state and taking events.
 */
package player2;

public interface PlaybackListener {

    int getState();

    void onStateChanged(Object arg);

    void onError(Object arg);
}
