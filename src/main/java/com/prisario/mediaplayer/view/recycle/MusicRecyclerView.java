/*
 * Shows an optional empty view in place of the list whenever the adapter has no items, and the
 * list again once it has some. An observer registered on the current adapter rechecks after full
 * changes, inserts and removals. setAdapter moves that observer from the old adapter to the new
 * one, and setEmptyView also rechecks at once.
 */
package com.prisario.mediaplayer.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.prisario.mediaplayer.view.recycle.fastscroll.FastScrollRecyclerView;

/**
 * The app's list view: a fast-scroll RecyclerView that can show an empty view in its place while
 * its adapter has no items.
 */
public class MusicRecyclerView extends FastScrollRecyclerView {

    private View emptyView;

    /**
     * Item changes and moves leave the item count as it is, so only these three callbacks need to
     * recheck.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MusicRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MusicRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the view shown instead of the list while the adapter is empty; null stops that (the
     * list stays visible).
     */
    public void setEmptyView(View emptyView) {
        // Dropping the empty view first hides the old view and shows the list again. Once the
        // field is null, updateEmptyView returns without touching either view.
        if (this.emptyView != null && emptyView == null) {
            this.emptyView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering keeps a replaced adapter from toggling this list's visibility later.
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        // A null adapter counts as empty, so setAdapter(null) shows the empty view.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
