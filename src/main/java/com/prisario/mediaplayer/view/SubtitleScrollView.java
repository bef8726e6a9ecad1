/*
 * A plain ScrollView with the two standard constructors, one for code and one for layout
 * inflation, adding no behaviour.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling body of the subtitle settings panel.
 */
public class SubtitleScrollView extends ScrollView {

    public SubtitleScrollView(Context context) {
        super(context);
    }

    public SubtitleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
