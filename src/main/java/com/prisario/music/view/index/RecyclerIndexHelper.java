package com.prisario.music.view.index;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties a RecyclerIndexBar to a list sorted by name: the bar shows only when the rows' first
 * letters run in alphabetical order; picking a letter scrolls to its first row, and scrolling the
 * list marks the letter of the first visible row. In mode 1 the list has one leading row before
 * the items.
 */
public class RecyclerIndexHelper implements RecyclerIndexBar.OnIndexSelectedListener {

    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    private final List<Character> letters = new ArrayList<>();
    private int mode;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
            if (!(list.getLayoutManager() instanceof LinearLayoutManager) || letters.isEmpty()) {
                return;
            }
            int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() - offset();
            if (first >= 0 && first < letters.size()) {
                indexBar.setSelectedLetter(letters.get(first));
            }
        }
    };

    public RecyclerIndexHelper(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        if (indexBar != null) {
            indexBar.setOnIndexSelectedListener(this);
            indexBar.setVisibility(View.GONE);
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    /** 1 when the list has a leading row before the items, 0 otherwise. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    private int offset() {
        return mode == 1 ? 1 : 0;
    }

    public void setData(MediaSet set, List items) {
        setData(set != null ? set.getId() : 0, items);
    }

    /** Takes the rows of the list (songs or sets) in their shown order. */
    public void setData(int setId, List items) {
        letters.clear();
        if (items != null) {
            for (Object item : items) {
                letters.add(letterOf(item));
            }
        }
        if (indexBar != null) {
            indexBar.setVisibility(isAlphabetical() ? View.VISIBLE : View.GONE);
        }
    }

    /** Stops following the list. */
    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        if (indexBar != null) {
            indexBar.setOnIndexSelectedListener(null);
        }
    }

    private static char letterOf(Object item) {
        String name = null;
        if (item instanceof MediaItem) {
            name = ((MediaItem) item).getTitle();
        } else if (item instanceof MediaSet) {
            name = ((MediaSet) item).getName();
        }
        if (name == null || name.trim().isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(name.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    /** True when the letters (other than '#') never go backwards and at least two differ. */
    private boolean isAlphabetical() {
        char last = 0;
        int distinct = 0;
        for (char c : letters) {
            if (c == '#') {
                continue;
            }
            if (c < last) {
                return false;
            }
            if (c != last) {
                distinct++;
            }
            last = c;
        }
        return distinct >= 2;
    }

    @Override
    public void onIndexSelected(char letter) {
        int target = -1;
        for (int i = 0; i < letters.size(); i++) {
            char c = letters.get(i);
            if (letter == '#' ? c == '#' : (c != '#' && c >= letter)) {
                target = i;
                break;
            }
        }
        if (target < 0 && letter != '#') {
            // Past the last letter: go to the end.
            target = letters.size() - 1;
        }
        if (target >= 0 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            recyclerView.stopScroll();
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(target + offset(), 0);
        }
    }
}
