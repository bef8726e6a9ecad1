package com.prisario.mediaplayer.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the tabbed screens whose swiping can be switched off (e.g. while a list is in
 * selection mode). Pages keep their order in right-to-left layouts too, matching the tab bar.
 */
public class RtlViewPager extends ViewPager {

    private boolean enableScroll = true;

    public RtlViewPager(@NonNull Context context) {
        super(context);
    }

    public RtlViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With false the user can no longer swipe between pages; code still can. */
    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScroll && super.onTouchEvent(ev);
    }
}
