package com.prisario.music.view.square;

/**
 * Holder of the measuring rule a SquareFrameLayout uses.
 */
public final class SquareMeasurer {

    private SquareMeasurer() {
    }

    /** Turns the offered width and height (pixels) into the measure specs to use for both. */
    public interface Measurer {
        int[] measure(int width, int height);
    }
}
