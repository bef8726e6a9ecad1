package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Half-oval backdrop at the left edge (double-tap rewind).
 */
public class OvalOverlayLeftView extends OvalOverlayView {

    public OvalOverlayLeftView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
