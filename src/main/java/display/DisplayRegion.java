package display;

/**
 * Where the video screen's controls leave room for other content (such as subtitles): whether
 * the controls are shown, the height of the top bar, the vertical offset of the bottom controls
 * and the orientation. Posted as a custom event when the controls appear or hide.
 */
public final class DisplayRegion {
    private final boolean controlsShown;
    private final int topBarHeight;
    private final int bottomOffset;
    private final boolean landscape;

    private DisplayRegion(boolean controlsShown, int topBarHeight, int bottomOffset, boolean landscape) {
        this.controlsShown = controlsShown;
        this.topBarHeight = topBarHeight;
        this.bottomOffset = bottomOffset;
        this.landscape = landscape;
    }

    public static DisplayRegion create(boolean controlsShown, int topBarHeight, int bottomOffset, boolean landscape) {
        return new DisplayRegion(controlsShown, topBarHeight, bottomOffset, landscape);
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
