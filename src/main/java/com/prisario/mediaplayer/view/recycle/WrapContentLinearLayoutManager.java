package com.prisario.mediaplayer.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.Logger;

/**
 * LinearLayoutManager that survives the "inconsistency detected" IndexOutOfBoundsException a
 * RecyclerView throws when its adapter's data changed without a matching notify; the layout is
 * skipped for that pass.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.d("WrapContentLinearLayoutManager", e);
        }
    }
}
