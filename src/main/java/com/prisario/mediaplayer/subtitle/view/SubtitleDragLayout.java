package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Holder of the subtitle view over the video. The subtitle sits at the bottom of the video area
 * (set by setBounds) and, while enabled, can be dragged up and down inside it; a new item puts it
 * back at the bottom.
 */
public class SubtitleDragLayout extends FrameLayout {

    private MediaItem mediaItem;
    private float lastY;
    private boolean dragging;

    public SubtitleDragLayout(Context context) {
        super(context);
    }

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The item whose subtitle is shown; another item resets the dragged position. */
    public void setMediaItem(MediaItem item) {
        if (mediaItem == null || !mediaItem.equals(item)) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setTranslationY(0);
            }
        }
        mediaItem = item;
    }

    /** 0 left, 1 centre, 2 right: where the subtitle sits across the video. */
    public void setAlignment(int alignment) {
        int horizontal = alignment == 0 ? Gravity.START : alignment == 2 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.gravity = horizontal | Gravity.BOTTOM;
            child.setLayoutParams(params);
        }
    }

    /** The area of the shown video, in this layout's coordinates; the subtitle stays inside it. */
    public void setBounds(int left, int top, int right, int bottom) {
        int width = getWidth();
        int height = getHeight();
        setPadding(Math.max(0, left), Math.max(0, top), width > 0 ? Math.max(0, width - right) : 0,
                height > 0 ? Math.max(0, height - bottom) : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getChildCount() == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View child = getChildAt(0);
            float y = ev.getY() - child.getTranslationY();
            dragging = child.getVisibility() == VISIBLE && y >= child.getTop() && y <= child.getBottom()
                    && ev.getX() >= child.getLeft() && ev.getX() <= child.getRight();
            lastY = ev.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging || getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float translation = child.getTranslationY() + event.getY() - lastY;
                // Up to the top of the video area and no lower than its bottom.
                float min = getPaddingTop() - child.getTop();
                child.setTranslationY(Math.max(min, Math.min(0, translation)));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
