package com.prisario.music.view.square;

import android.view.View;

/**
 * Fixed aspect ratios for a SquareFrameLayout.
 */
public final class SquareRatio {

    /** The side the ratio is based on: the width (height = width x ratio). */
    public static final int BASE_WIDTH = 0;
    /** The side the ratio is based on: the height (width = height x ratio). */
    public static final int BASE_HEIGHT = 1;

    private SquareRatio() {
    }

    /** A ratio based on one side: base 0 keeps the width, 1 the height. */
    public static Ratio create(int base, float ratio) {
        return new Ratio(base, ratio);
    }

    /** Measures the other side as the base side times the ratio. */
    public static final class Ratio implements SquareMeasurer.Measurer {
        private final int base;
        private final float ratio;

        Ratio(int base, float ratio) {
            this.base = base;
            this.ratio = ratio;
        }

        @Override
        public int[] measure(int width, int height) {
            int w = width;
            int h = height;
            if (base == BASE_HEIGHT) {
                w = Math.round(height * ratio);
            } else {
                h = Math.round(width * ratio);
            }
            return new int[]{View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)};
        }
    }
}
