// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not on Maven
// Central): the bounds of one title, handed to the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * Where a title sits in the navigator (pixels, navigator coordinates).
 */
public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }
}
