/*
 * Switches off paging by refusing touch events while noScroll is set, so LoopViewPager's own touch
 * handling never sees them.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.prisario.music.view.viewpager.LoopViewPager;

/**
 * LoopViewPager whose swiping can be switched off (e.g. while a download of the shown page
 * runs).
 */
public class NoScrollLoopViewPager extends LoopViewPager {

    private boolean noScroll;

    public NoScrollLoopViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollLoopViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While noScroll is set the pager neither steals touches from its pages nor consumes its
        // own, so taps still reach the child views.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
