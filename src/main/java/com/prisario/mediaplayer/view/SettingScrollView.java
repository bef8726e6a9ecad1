package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling body of the settings screen; its scroll position can be saved and restored.
 */
public class SettingScrollView extends ScrollView {

    public SettingScrollView(Context context) {
        super(context);
    }

    public SettingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The current vertical scroll position in pixels. */
    public int getPosition() {
        return getScrollY();
    }
}
