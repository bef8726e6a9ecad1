package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * ViewPager whose pages (from a ViewPagerAdapter) run in an endless loop: after the last page
 * comes the first again. Positions given to and reported by it are real page positions.
 */
public class LoopViewPager extends ViewPager {

    /** How many times the real pages are repeated; the pager starts in the middle. */
    static final int LOOPS = 100;

    private ViewPagerAdapter loopAdapter;

    /** The number of real pages the current repeated position was worked out with. */
    private int loopCount;

    public LoopViewPager(@NonNull Context context) {
        super(context);
    }

    public LoopViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ViewPagerAdapter adapter) {
        loopAdapter = adapter;
        loopCount = realCount();
        setAdapter(adapter != null ? adapter.attach(this) : null);
        if (adapter != null) {
            super.setCurrentItem(middle(0), false);
        }
    }

    private int realCount() {
        return loopAdapter != null ? loopAdapter.getCount() : 0;
    }

    private boolean looping() {
        return realCount() > 1;
    }

    private int middle(int page) {
        return looping() ? LOOPS / 2 * realCount() + page : page;
    }

    /** The current position in the repeated pages. */
    int getLoopCurrentItem() {
        return super.getCurrentItem();
    }

    /** Keeps the current real page after the number of pages changed. */
    void onDataChanged() {
        int count = realCount();
        int oldCount = loopCount;
        loopCount = count;
        if (count > 0) {
            int current = super.getCurrentItem();
            int page = Math.min(oldCount > 1 ? current % oldCount : current, count - 1);
            super.setCurrentItem(middle(page), false);
        }
    }

    @Override
    protected int toPage(int position) {
        return looping() ? position % realCount() : position;
    }

    @Override
    public int getCurrentItem() {
        return toPage(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /** Moves to the real page the shortest way round the loop. */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (!looping()) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int count = realCount();
        int target = Math.floorMod(item, count);
        int current = super.getCurrentItem();
        int delta = target - current % count;
        if (delta > count / 2) {
            delta -= count;
        } else if (delta < -count / 2) {
            delta += count;
        }
        int next = current + delta;
        if (next < 0 || next >= count * LOOPS) {
            super.setCurrentItem(middle(target), false);
        } else {
            super.setCurrentItem(next, smoothScroll);
        }
    }
}
