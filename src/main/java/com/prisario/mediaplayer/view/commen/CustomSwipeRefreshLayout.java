package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout whose pull only starts when a chosen scroll target (which need not be its
 * direct child, e.g. a list inside a frame) is at its top.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollTarget;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the view whose scroll position decides whether a pull may refresh. */
    public void setScrollTarget(View scrollTarget) {
        this.scrollTarget = scrollTarget;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollTarget != null) {
            return scrollTarget.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
