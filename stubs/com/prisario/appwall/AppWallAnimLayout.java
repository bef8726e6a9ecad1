// Stand-in for the maker's animated app-wall entry layout (cross-promotion, not served here).
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of the app-wall entry icon. Its children keep their own styling: theme passes skip it.
 */
public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context) {
        super(context);
    }

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppWallAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
