/*
 * Replaces the default smooth scroll with a LinearSmoothScroller that brings the target item's top
 * edge to the list's top. It moves at a fixed rate per pixel, so a longer scroll takes longer.
 */
package com.prisario.mediaplayer.view.recycle;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager whose smoothScrollToPosition glides the row to the top at a slower, even
 * speed.
 */
public class SmoothGridLayoutManager extends GridLayoutManager {

    public SmoothGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the target's top edge with the list's top edge, whichever
                // direction the scroll runs.
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The value is milliseconds per pixel. At 480 dpi it is 0.125 ms, so 1000 px take
                // about 125 ms, about 2.4 times slower than the library's default of 25f.
                return 60f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
