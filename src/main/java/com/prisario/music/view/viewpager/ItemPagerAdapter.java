package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter over page items (view holders): items are created once and reused as pages come
 * and go, and rebound when the data at their position changed.
 */
public abstract class ItemPagerAdapter extends PagerAdapter {

    /** One page: its view and the position it is bound to. */
    public static class PageItem {
        public final View itemView;
        private int position = -1;

        public PageItem(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<PageItem> items = new ArrayList<>();
    private final List<PageItem> recycled = new ArrayList<>();

    /** Creates a new item; the position is that of its first page. */
    public abstract PageItem createItem(int position);

    /** Shows the data of item.getPosition() in the item. */
    public abstract void bindItem(PageItem item);

    /** True when the data at the item's position is no longer what the item shows. */
    public abstract boolean isItemChanged(PageItem item);

    /** The items now attached as pages. */
    public List<PageItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageItem item = recycled.isEmpty() ? createItem(position) : recycled.remove(recycled.size() - 1);
        item.position = position;
        bindItem(item);
        container.addView(item.itemView);
        items.add(item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PageItem item = (PageItem) object;
        container.removeView(item.itemView);
        items.remove(item);
        recycled.add(item);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((PageItem) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        PageItem item = (PageItem) object;
        if (item.position >= getCount() || isItemChanged(item)) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
