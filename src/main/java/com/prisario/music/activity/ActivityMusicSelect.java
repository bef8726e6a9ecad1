/*
 * Shows the library's songs that are not yet in one playlist as a multiple-choice list and adds
 * the checked ones. bindView reads the set and calls loadData; the background step queries all
 * songs and the set's songs and subtracts them, and onDataLoaded keeps the result in items and
 * builds a "title - artist" row for each, so row i is items[i]. getSelectedItems maps the
 * ListView's checked positions back to items, and updateCount refreshes the counter and the
 * select-all state after every change. addSelected either hands the songs to a dialog or writes
 * them on a background thread and then ends the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;
import app.video.dialog.VideoDialogs;
import data.MediaLibrary;
import executor.BackgroundExecutor;
import util.ToastUtil;

/**
 * Picks songs of the library to add to one playlist (passed as "KEY_MUSIC_SET"). Songs already
 * in the playlist are not offered.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MediaSet mediaSet;
    /**
     * Same order as the rows, so a checked position indexes this list.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private ListView listView;
    private TextView countText;
    private TextView selectAllView;

    public static void start(Context context, MediaSet mediaSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", mediaSet);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Without the set there is no target to add to, so the screen ends before any view is
        // wired.
        mediaSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        if (mediaSet == null) {
            AndroidUtil.end(this);
            return;
        }
        findViewById(R.id.music_select_back).setOnClickListener(this);
        findViewById(R.id.music_select_done).setOnClickListener(this);
        selectAllView = findViewById(R.id.music_select_all);
        selectAllView.setOnClickListener(this);
        countText = findViewById(R.id.music_select_count);
        listView = findViewById(R.id.music_select_list);
        // The ListView keeps the checked state itself; items only maps positions back to songs.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(findViewById(R.id.music_select_empty));
        listView.setOnItemClickListener(this);
        // Runs before loading while items is empty, so the counter starts at 0 and select-all
        // unselected.
        updateCount();
        loadData();
    }

    /**
     * All songs of the library minus those already in the playlist.
     */
    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        List<MediaItem> all = MediaLibrary.queryItems(0, new MediaSet(-1), false);
        List<MediaItem> inSet = MediaLibrary.queryItems(0, mediaSet, false);
        List<MediaItem> result = new ArrayList<>(all);
        // removeAll drops every entry that equals an entry of the set, so the filtering rests on
        // MediaItem.equals.
        result.removeAll(inSet);
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        items.clear();
        items.addAll((List<MediaItem>) result);
        List<String> rows = new ArrayList<>(items.size());
        for (MediaItem item : items) {
            rows.add(item.getTitle() + " - " + item.getArtist());
        }
        // Each row text is built from title and artist in items order, keeping row positions and
        // items in step.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        updateCount();
    }

    private List<MediaItem> getSelectedItems() {
        List<MediaItem> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            // The null check covers a ListView that reports no checked positions; unchecked
            // positions read false.
            if (checked != null && checked.get(i)) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }

    private void updateCount() {
        int count = listView.getCheckedItemCount();
        countText.setText(getString(R.string.select_musics, String.valueOf(count)));
        // Select-all shows as selected only when the list is non-empty and every row is checked;
        // with 5 songs and 5 checked it is selected, with 0 songs never.
        selectAllView.setSelected(!items.isEmpty() && count == items.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updateCount();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.music_select_back) {
            AndroidUtil.end(this);
        } else if (id == R.id.music_select_all) {
            // If every row is checked this unchecks all; otherwise, even when some are checked, it
            // checks all. With 3 of 5 checked, all 5 end up checked.
            boolean check = !selectAllView.isSelected();
            for (int i = 0; i < items.size(); i++) {
                listView.setItemChecked(i, check);
            }
            updateCount();
        } else if (id == R.id.music_select_done) {
            addSelected();
        }
    }

    private void addSelected() {
        final List<MediaItem> selected = getSelectedItems();
        // Nothing checked means no write and the screen stays open.
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // The private folder asks before the songs move into it.
        if (mediaSet.getId() == -14) {
            // The dialog takes over the selected songs and this screen stays open.
            VideoDialogs.showAddToListDialog(this, selected, 0);
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Any count above zero counts as added; 0 is reported with the list-contains
                // toast.
                final boolean added = MediaLibrary.addToSet(mediaSet.getId(), selected) > 0;
                // Set 1 holds the favourites, so the queue copies of the songs change too.
                if (mediaSet.getId() == 1) {
                    for (MediaItem item : selected) {
                        item.setFavorite(1);
                    }
                    // Songs already in the play queue get the same favourite flag as these copies.
                    AudioController.getInstance().updateAllItems(selected);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread after the write; the screen ends whether songs
                        // were added or not.
                        AudioController.getInstance().notifyMusicListChanged();
                        ToastUtil.show(ActivityMusicSelect.this, added ? R.string.succeed : R.string.list_contains_music);
                        AndroidUtil.end(ActivityMusicSelect.this);
                    }
                });
            }
        });
    }
}
