package com.prisario.mediaplayer.view.recycle.fastscroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter with section headers: tells the fast scroller the height of the row at an index (a
 * header or an item), so the thumb maps to the right row.
 */
public interface SectionedAdapter {
    int getSectionHeaderHeight(RecyclerView recyclerView, int sectionIndex);
}
