package com.prisario.mediaplayer.view.recycle.fastscroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose rows differ in height: tells the fast scroller the height of each row, so the
 * thumb maps to the right row.
 */
public interface FastScrollAdapter {
    int getItemHeight(RecyclerView recyclerView, int position);
}
