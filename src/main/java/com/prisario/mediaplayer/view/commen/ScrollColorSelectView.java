/*
 * Supplies ColorSwatchRow with a fixed palette of opaque text colours at construction and passes
 * each tapped colour to an optional listener. The base class handles selection, scrolling and
 * drawing.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Scrolling row of subtitle text colours.
 */
public class ScrollColorSelectView extends ColorSwatchRow {

    /** Told of the colour the user picked. */
    public interface OnColorChangedListener {
        void onColorSelected(int color);
    }

    private static final int[] TEXT_COLORS = {
            0xffffffff, 0xff000000, 0xffffeb3b, 0xffff9800, 0xfff44336, 0xffe91e63,
            0xff9c27b0, 0xff3f51b5, 0xff2196f3, 0xff00bcd4, 0xff4caf50, 0xff8bc34a, 0xff9e9e9e
    };

    private OnColorChangedListener listener;

    public ScrollColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The starting selected colour is 0, which matches no swatch here, so no swatch is
        // selected until setColor is called with a colour from this palette.
        setColors(TEXT_COLORS);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onColorPicked(int color) {
        // Only taps reach this method. setColor selects a swatch without calling the listener.
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
