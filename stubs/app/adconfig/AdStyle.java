// Stand-in for the ad SDK's screen style (not served here); plain values.
package app.adconfig;

/**
 * Colour and window style of the SDK's own screens and dialogs.
 */
public class AdStyle {
    private int themeColor;
    private boolean fullScreen;

    public AdStyle setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public AdStyle setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
