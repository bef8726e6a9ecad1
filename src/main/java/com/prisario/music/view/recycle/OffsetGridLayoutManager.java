/*
 * Caches the height of every grid row it has seen, keyed by row (span group) index. The cache is
 * refreshed after each layout pass and each vertical scroll, from the children on screen. The
 * scroll offset is the sum of the cached heights of all rows above the first visible item, minus
 * how far that item's top lies below the top padding. A row never laid out is counted at the first
 * visible item's height.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager that reports its vertical scroll offset in exact pixels (also without a
 * State), from the heights of the rows it has laid out; rows of different heights (a full-width
 * header row, for example) are counted as they are.
 */
public class OffsetGridLayoutManager extends GridLayoutManager {

    /**
     * Row index mapped to the tallest decorated height seen among that row's cells.
     */
    private final SparseIntArray rowHeights = new SparseIntArray();

    public OffsetGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Recording after each layout means the offset has heights to use before any scrolling.
        recordRowHeights();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        recordRowHeights();
        return scrolled;
    }

    private void recordRowHeights() {
        // Each row's maximum is taken among this pass's children first, so a row counts as its
        // tallest cell rather than whichever child came last.
        SparseIntArray laidOut = new SparseIntArray();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            // Children that no longer have an adapter position are skipped.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Span group index respects span sizes, so a full-width header counts as a row of its
            // own.
            int row = getSpanSizeLookup().getSpanGroupIndex(position, getSpanCount());
            int height = getDecoratedMeasuredHeight(child);
            if (height > laidOut.get(row, 0)) {
                laidOut.put(row, height);
            }
        }
        for (int j = 0; j < laidOut.size(); j++) {
            rowHeights.put(laidOut.keyAt(j), laidOut.valueAt(j));
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        View first = null;
        // Children are searched for the smallest adapter position.
        int firstPosition = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position != RecyclerView.NO_POSITION && position < firstPosition) {
                firstPosition = position;
                first = child;
            }
        }
        if (first == null) {
            return 0;
        }
        int firstRow = getSpanSizeLookup().getSpanGroupIndex(firstPosition, getSpanCount());
        // Height used for any row above that has never been laid out.
        int fallback = getDecoratedMeasuredHeight(first);
        int offset = 0;
        for (int row = 0; row < firstRow; row++) {
            offset += rowHeights.get(row, fallback);
        }
        // For example, with rows 0 and 1 cached at 300 and 200, and the first item in row 2 with
        // its top at -50 and no padding, the offset is 500 + 0 + 50 = 550.
        return offset + getPaddingTop() - getDecoratedTop(first);
    }
}
