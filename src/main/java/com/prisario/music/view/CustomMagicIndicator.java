package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Tab strip whose titles can be locked (no tab switching by tap), e.g. while the page is in
 * selection mode.
 */
public class CustomMagicIndicator extends MagicIndicator {

    private boolean enableScroll = true;

    public CustomMagicIndicator(Context context) {
        super(context);
    }

    public CustomMagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With false the titles ignore touches. */
    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !enableScroll || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked the touches are taken here and go nowhere.
        return !enableScroll || super.onTouchEvent(event);
    }
}
