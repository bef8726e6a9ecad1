/*
 * A display-only bar built on BaseSeekBar. It draws no thumb and takes no clicks, focus or
 * touches. Its progress and touch hooks are left empty, so progress set in code is reported to no
 * one.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A progress-only bar (no thumb, no touch), e.g. the level bar of the volume tip.
 */
public class SeekBarNoThumb extends BaseSeekBar {

    public SeekBarNoThumb(Context context) {
        this(context, null);
    }

    public SeekBarNoThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawThumb(false);
        setClickable(false);
        setFocusable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so it cannot drag the bar and goes on to
        // the views behind it.
        return false;
    }

    @Override
    protected void onProgressChanged(int progress, boolean fromUser) {
    }

    @Override
    protected void onStartTouch() {
    }

    @Override
    protected void onStopTouch() {
    }
}
