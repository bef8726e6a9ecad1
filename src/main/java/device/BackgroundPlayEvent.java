package device;

/**
 * Posted when the app goes to the background (home key), so a playing video can go on as audio or
 * in a floating window.
 */
public class BackgroundPlayEvent {

    public BackgroundPlayEvent() {
    }
}
