package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that brings an item to the middle of the list: smoothly (an even, slow
 * glide) while smooth scrolling is enabled, at once otherwise.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

    private boolean smoothEnabled = true;
    private RecyclerView recyclerView;

    public SmoothLinearLayoutManager(Context context) {
        super(context);
    }

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSmoothEnabled(boolean smoothEnabled) {
        this.smoothEnabled = smoothEnabled;
    }

    /** Remembers the list this manager lays out, for scrolls requested without one. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView != null && recyclerView.getLayoutManager() != this) {
            recyclerView.setLayoutManager(this);
        }
    }

    /** Brings the item at the position to the middle of the list. */
    public void smoothScrollTo(RecyclerView list, int position) {
        RecyclerView target = list != null ? list : recyclerView;
        if (target == null || position < 0 || position >= getItemCount()) {
            return;
        }
        if (smoothEnabled) {
            smoothScrollToPosition(target, null, position);
        } else {
            int size = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
            scrollToPositionWithOffset(position, size / 3);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Centres the item in the list.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 80f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
