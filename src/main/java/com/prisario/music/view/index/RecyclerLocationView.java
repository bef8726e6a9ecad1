package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * "Go to the playing item" button over a list. While the list scrolls and the playing row is out
 * of sight the button shows; a tap scrolls the list to that row. One button serves the list it is
 * attached to.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {

    private static final long HIDE_DELAY = 2000;

    private RecyclerView recyclerView;
    private int position = -1;
    private boolean allowShown = true;

    private final Runnable hideTask = () -> setVisibility(GONE);

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
            if (dy != 0) {
                updateShown();
            }
        }
    };

    public RecyclerLocationView(Context context) {
        this(context, null);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setOnClickListener(this);
    }

    /** Follows this list (and stops following the previous one). */
    public void attachTo(RecyclerView list) {
        if (recyclerView == list) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = list;
        position = -1;
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
        hideNow();
    }

    /** Stops following the list if it is the followed one. */
    public void detachFrom(RecyclerView list) {
        if (list != null && recyclerView == list) {
            attachTo(null);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Adapter position of the playing row; -1 for none. */
    public void setPosition(int position) {
        this.position = position;
        if (position < 0) {
            hideNow();
        }
    }

    /** With false the button never shows. */
    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        if (!allowShown) {
            hideNow();
        }
    }

    private void hideNow() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    private void updateShown() {
        if (!allowShown || recyclerView == null || position < 0
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            hideNow();
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstCompletelyVisibleItemPosition();
        int last = manager.findLastCompletelyVisibleItemPosition();
        if (position >= first && position <= last) {
            hideNow();
            return;
        }
        setVisibility(VISIBLE);
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_DELAY);
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null && position >= 0 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            recyclerView.stopScroll();
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, recyclerView.getHeight() / 3);
        }
        hideNow();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}
