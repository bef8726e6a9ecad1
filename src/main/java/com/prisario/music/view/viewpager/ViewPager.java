/*
 * Wraps the AndroidX ViewPager so that its own page listeners learn, for each selection, whether a
 * drag started it. One internal OnPageChangeListener, registered in the constructor, tracks the
 * scroll state in userScrolling. It passes every position through toPage and forwards each event
 * to the registered PageChangeListeners. Subclasses override toPage to report a page other than
 * the underlying position.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ViewPager: its page listeners learn whether a page was selected by the user (a
 * swipe) or by code (setCurrentItem).
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    /** Page events with the "by the user" flag on selection. */
    public interface PageChangeListener {
        void onPageSelected(int position, boolean byUser);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Kept in the order they were added; addPageChangeListener turns away null and duplicates.
     */
    private final List<PageChangeListener> pageChangeListeners = new ArrayList<>();
    /**
     * Set when a drag starts and cleared only at IDLE, so the selection made while a released
     * swipe settles still reports true. A setCurrentItem call made while idle reports false.
     */
    private boolean userScrolling;

    public ViewPager(@NonNull Context context) {
        // Delegates so that both constructors register the forwarding listener.
        this(context, null);
    }

    public ViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int page = toPage(position);
                // Iterates over a copy, so a listener may add or remove listeners during dispatch
                // without a ConcurrentModificationException.
                for (PageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                    listener.onPageScrolled(page, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int page = toPage(position);
                for (PageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                    listener.onPageSelected(page, userScrolling);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // SETTLING leaves the flag as it is, so the selection that follows a released
                // swipe still counts as made by the user.
                if (state == SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
                for (PageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addPageChangeListener(PageChangeListener listener) {
        if (listener != null && !pageChangeListeners.contains(listener)) {
            pageChangeListeners.add(listener);
        }
    }

    public void removePageChangeListener(PageChangeListener listener) {
        pageChangeListeners.remove(listener);
    }

    /** Maps a position of the underlying pager to the page reported to listeners. */
    protected int toPage(int position) {
        return position;
    }
}
