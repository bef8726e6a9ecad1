package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Transparent layer over the video surface that the video controller uses for its gestures
 * (taps, swipes for seek, volume and brightness).
 */
public class SurfaceOverlayView extends FrameLayout {

    public SurfaceOverlayView(Context context) {
        super(context);
    }

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
