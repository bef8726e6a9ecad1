package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Half-oval backdrop at the right edge (double-tap fast forward).
 */
public class OvalOverlayRightView extends OvalOverlayView {

    public OvalOverlayRightView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
