/*
 * Builds the row in code as a horizontal LinearLayout: a count text with weight 1 takes the free
 * width, and a select button keeps its own width at the end. A tap on the count runs playAll,
 * which asks the items supplier for the songs at that moment and plays them in the given order
 * with the set as the source. The select button opens ActivityEdit for the same set. The count
 * text is only changed through updateCount.
 */
package com.prisario.music.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;
import java.util.function.Supplier;

import app.player.AudioController;
import util.DensityUtil;

/**
 * Leading row of the song list: the song count (a tap plays the listed songs) and a "select"
 * button that opens the list in edit mode. Not a View itself; getView() gives the row.
 */
public class SelectView {

    private final BaseActivity activity;
    private final MediaSet mediaSet;
    private final LinearLayout view;
    private final TextView countView;
    /**
     * Null until setItemsProvider is called; until then a tap on the count does nothing.
     */
    private Supplier<List<MediaItem>> itemsProvider;

    public SelectView(BaseActivity activity, MediaSet mediaSet) {
        this.activity = activity;
        this.mediaSet = mediaSet;
        int padding = DensityUtil.dp2px(activity, 16);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is half the side padding: with 16dp at a density of 3 that is 48px at
        // the sides and 24px at the top and bottom.
        view.setPadding(padding, padding / 2, padding, padding / 2);
        // RecyclerView layout params, so the row can be placed directly as a list item that fills
        // the list's width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        countView = new TextView(activity);
        countView.setTag("itemTextColor");
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        countView.setOnClickListener(v -> playAll());
        view.addView(countView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView selectButton = new TextView(activity);
        selectButton.setTag("horizontalButton");
        selectButton.setText(R.string.select);
        selectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        selectButton.setGravity(Gravity.CENTER);
        // The button's vertical padding is a third of the side padding, in whole pixels: 48px
        // sides give 16px top and bottom.
        selectButton.setPadding(padding, padding / 3, padding, padding / 3);
        selectButton.setOnClickListener(v -> ActivityEdit.start(activity, mediaSet, null));
        view.addView(selectButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shows a count of 0 until the owner reports the real number.
        updateCount(0);
    }

    /** Supplies the songs of the list, which a tap on the count plays. */
    public void setItemsProvider(Supplier<List<MediaItem>> provider) {
        this.itemsProvider = provider;
    }

    /** Shows the number of songs, e.g. "Songs (12)". */
    public void updateCount(int count) {
        countView.setText(activity.getString(R.string.songs) + " (" + count + ")");
    }

    public View getView() {
        return view;
    }

    private void playAll() {
        // The list is fetched at tap time, so it follows the current list; a null or empty list
        // plays nothing.
        List<MediaItem> items = itemsProvider != null ? itemsProvider.get() : null;
        if (items != null && !items.isEmpty()) {
            AudioController.getInstance().playList(mediaSet, items);
        }
    }
}
