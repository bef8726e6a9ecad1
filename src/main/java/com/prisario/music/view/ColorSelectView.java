/*
 * Fills the inherited swatch row with ten fixed lyric colours and passes the colour the user picks
 * to one optional listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.mediaplayer.view.commen.ColorSwatchRow;

/**
 * Row of lyric colours.
 */
public class ColorSelectView extends ColorSwatchRow {

    /** Told of the colour the user picked. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * All ten colours are fully opaque ARGB values.
     */
    private static final int[] LYRIC_COLORS = {
            0xffffffff, 0xffffeb3b, 0xffff9800, 0xfff44336, 0xffe91e63, 0xff9c27b0,
            0xff2196f3, 0xff00bcd4, 0xff4caf50, 0xff8bc34a
    };

    private OnColorChangedListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors(LYRIC_COLORS);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onColorPicked(int color) {
        // If no listener is set, the pick is ignored; a new listener replaces the old one, and
        // null clears it.
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }
}
