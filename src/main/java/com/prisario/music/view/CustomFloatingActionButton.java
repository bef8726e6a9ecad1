package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.player.AudioController;
import data.MediaLibrary;

/**
 * The floating button of the list screens. Bound to a list it shows over it, hides while the list
 * scrolls down and comes back when it scrolls up. It either runs an owner's action (e.g. "add")
 * or, for a music set, plays the set's songs in random order.
 */
public class CustomFloatingActionButton extends FloatingActionButton {

    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && isShown()) {
                hide();
            } else if (dy < 0 && !isShown()) {
                show();
            }
        }
    };

    public CustomFloatingActionButton(@NonNull Context context) {
        super(context);
    }

    public CustomFloatingActionButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Background colour of the button. */
    public void setNormalColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** With false the button hides until it is attached to a list again. */
    public void setShowEnabled(boolean enabled) {
        if (!enabled) {
            setVisibility(GONE);
        }
    }

    /**
     * Binds the button to a list with a click action and shows it; a null list unbinds and hides
     * it.
     */
    public void attachToRecyclerView(RecyclerView list, View.OnClickListener listener) {
        bindList(list);
        setOnClickListener(listener);
        setVisibility(list != null ? VISIBLE : GONE);
    }

    /**
     * Binds the button to a music set's list as a shuffle button: a tap plays the set's songs in
     * random order. A null list or set unbinds and hides it.
     */
    public void updateForSet(RecyclerView list, MediaSet set) {
        if (list == null || set == null) {
            attachToRecyclerView(null, null);
            return;
        }
        setImageResource(R.drawable.h6_fab_shuffle);
        attachToRecyclerView(list, v -> playShuffled(set));
    }

    private static void playShuffled(MediaSet set) {
        List<MediaItem> songs = MediaLibrary.queryItems(0, set, set.getId() < 0);
        if (songs == null || songs.isEmpty()) {
            return;
        }
        List<MediaItem> shuffled = new ArrayList<>(songs);
        Collections.shuffle(shuffled);
        AudioController.getInstance().playList(set, shuffled);
    }

    private void bindList(RecyclerView list) {
        if (recyclerView == list) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = list;
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
    }
}
