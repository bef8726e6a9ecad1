package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Scrolling row of colours for a subtitle decoration (its type: 0 background, 1 border); the first
 * swatch, transparent, means none.
 */
public class ScrollDrawableSelectView extends ColorSwatchRow {

    /** Told of the colour the user picked, with the row's type. */
    public interface OnColorChangedListener {
        void onColorChanged(int type, int color);
    }

    private static final int[] DECORATION_COLORS = {
            0x00000000, 0xff000000, 0xffffffff, 0xff9e9e9e, 0xfff44336, 0xffff9800,
            0xffffeb3b, 0xff4caf50, 0xff2196f3, 0xff9c27b0
    };

    private OnColorChangedListener listener;
    private int type;

    public ScrollDrawableSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors(DECORATION_COLORS);
    }

    /** Sets the type reported with each pick (0 background, 1 border). */
    public void setType(int type) {
        this.type = type;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onColorPicked(int color) {
        if (listener != null) {
            listener.onColorChanged(type, color);
        }
    }
}
