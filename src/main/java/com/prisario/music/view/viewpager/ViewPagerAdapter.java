package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages for a LoopViewPager, made of reusable holders. The pager shows the pages in an endless
 * loop; each holder knows the real position it shows.
 */
public abstract class ViewPagerAdapter {

    /** One page: its view and the real position it shows. */
    public static class ViewPagerHolder {
        public final View pageView;
        private int position = -1;
        private int loopPosition = -1;
        private int viewType;

        public ViewPagerHolder(View pageView) {
            this.pageView = pageView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<ViewPagerHolder> holders = new ArrayList<>();
    private final List<ViewPagerHolder> recycled = new ArrayList<>();
    private LoopViewPager pager;
    private LoopAdapter loopAdapter;

    /** Number of real pages. */
    public abstract int getCount();

    /** True while the holder still shows the data now at its position. */
    public abstract boolean isViewFromObject(ViewPagerHolder holder);

    /** Shows the data of holder.getPosition() in the holder. */
    public abstract void bindHolder(ViewPagerHolder holder);

    public abstract ViewPagerHolder createHolder(int viewType);

    public int getItemViewType(int position) {
        return 0;
    }

    /** The holders now attached as pages. */
    public List<ViewPagerHolder> getHolders() {
        return holders;
    }

    /** Rebinds pages after the data changed. */
    public void refresh() {
        if (loopAdapter != null) {
            loopAdapter.notifyDataSetChanged();
            if (pager != null) {
                pager.onDataChanged();
            }
        }
    }

    /** Applies the transformer at once to every attached page, by its distance from the current one. */
    public void setPageTransformer(androidx.viewpager.widget.ViewPager.PageTransformer transformer) {
        if (transformer == null || pager == null) {
            return;
        }
        int current = pager.getLoopCurrentItem();
        for (ViewPagerHolder holder : holders) {
            transformer.transformPage(holder.pageView, holder.loopPosition - current);
        }
    }

    /** Connects the adapter to its pager; returns the looping PagerAdapter the pager shows. */
    PagerAdapter attach(LoopViewPager pager) {
        this.pager = pager;
        if (loopAdapter == null) {
            loopAdapter = new LoopAdapter();
        }
        return loopAdapter;
    }

    /** Number of pages the pager holds: the real pages repeated for an endless loop. */
    int getLoopCount() {
        int count = getCount();
        return count > 1 ? count * LoopViewPager.LOOPS : count;
    }

    /** PagerAdapter that repeats the real pages. */
    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getLoopCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int loopPosition) {
            int position = loopPosition % ViewPagerAdapter.this.getCount();
            int viewType = getItemViewType(position);
            ViewPagerHolder holder = null;
            for (int i = recycled.size() - 1; i >= 0; i--) {
                if (recycled.get(i).viewType == viewType) {
                    holder = recycled.remove(i);
                    break;
                }
            }
            if (holder == null) {
                holder = createHolder(viewType);
                holder.viewType = viewType;
            }
            holder.position = position;
            holder.loopPosition = loopPosition;
            bindHolder(holder);
            container.addView(holder.pageView);
            holders.add(holder);
            return holder;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ViewPagerHolder holder = (ViewPagerHolder) object;
            container.removeView(holder.pageView);
            holders.remove(holder);
            recycled.add(holder);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return ((ViewPagerHolder) object).pageView == view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            ViewPagerHolder holder = (ViewPagerHolder) object;
            if (holder.loopPosition >= getLoopCount() || holder.position >= ViewPagerAdapter.this.getCount()
                    || !ViewPagerAdapter.this.isViewFromObject(holder)) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }
    }
}
