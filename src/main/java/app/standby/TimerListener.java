/*
 * Start and stop callbacks that carry no data.
 */
package app.standby;

public interface TimerListener {

    void onStart();

    void onStop();
}
