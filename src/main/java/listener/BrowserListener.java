package listener;

/**
 * Told by browser.FileNavigator when its folder tree is loaded and can be shown.
 */
public interface BrowserListener {

    void onBrowserReady();
}
