/*
 * Shows the videos that MediaLibrary reports as deleted and lets the user pick some to restore or
 * to hand to a delete dialog. loadDataInBackgroundThread fetches the items and also rebuilds
 * excludedPaths from the hidden video folders. onDataLoaded then swaps in the list and toggles the
 * empty view. The view holders, the toolbar select-all icon and the two buttons all share
 * selectedItems, and the changes made here are followed by updateSelectionState, which retitles
 * the toolbar and redraws every row. Restoring runs on a background executor: it writes a show
 * flag per item, notifies the audio controller and reloads.
 */
package com.prisario.music.activity.video;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.MediaLibrary;

import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.drawable.MediaSetUtil;
import app.drawable.ShareUtils;

import util.ColorUtil;
import util.DateUtil;
import util.DensityUtil;
import util.ListUtil;
import util.PathUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import image.ImageLoader;
import image.ImageRequest;

import app.video.dialog.VideoDialogs;

import app.theme.Theme;
import app.theme.ThemeManager;

import event.QueueChangedEvent;

import app.player.AudioController;

import executor.BackgroundExecutor;

import widget.EmptyViewHelper;

/**
 * Lists the items from MediaLibrary.queryDeletedVideos(1) with multi-select. The chosen items can be
 * deleted through a dialog or restored. The toolbar title and the select-all icon always follow
 * the selection count.
 */
public class ActivityRecoverVideo extends BaseActivity implements View.OnClickListener {
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyViewHelper;
    private ImageView multiIcon;
    /**
     * List backing the adapter, read by position. onDataLoaded replaces it wholesale and never
     * edits it in place.
     */
    private List<MediaItem> videoItems;
    /**
     * Selection, tested with contains and remove, so membership depends on MediaItem equality. It
     * can hold items from an earlier load until it is cleared.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();
    /**
     * Paths of hidden video folders. It is volatile so a restore on the executor sees the list
     * most recently assigned by a load. Each load publishes a new list and does not modify it
     * afterwards.
     */
    private volatile List<String> excludedPaths = new ArrayList<>();
    /**
     * Created in initList. updateSelectionState and onDataLoaded both call notifyDataSetChanged on
     * it, so it must exist before either runs.
     */
    public VideoListAdapter adapter;
    private CustomToolbarLayout toolbarLayout;

    /**
     * Builds a vertical, non-reversed layout. bindView calls this before loadData so the adapter
     * is in place when the first results arrive.
     */
    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies the selection first, so the background loop walks a stable list even if the user
     * keeps toggling rows on the UI thread.
     */
    private void restoreSelected() {
        final List<MediaItem> items = new ArrayList<>(selectedItems);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = excludedPaths;
                // Items whose folder is in the excluded set get status 0, all others 1
                for (int i = 0; i < items.size(); i++) {
                    MediaItem mediaItem = items.get(i);
                    // For example, if an item's parent path equals the path of a hidden folder
                    // recorded by the last load, it gets 0 and stays hidden with that folder. Any
                    // other item gets 1.
                    mediaItem.setShow(!paths.contains(PathUtil.getParentPath(mediaItem.getPath())) ? 1 : 0);
                }
                // The flags are stored before listeners are notified and before the reload, so
                // both see the new values.
                MediaLibrary.updateMediaItems(items);
                AudioController.getInstance().notifyMusicListChanged();
                // Starts a fresh load, which also rebuilds excludedPaths and replaces videoItems
                // through onDataLoaded.
                loadData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The selection is cleared here on the UI thread, so the count shown
                        // is 0.
                        selectedItems.clear();
                        updateSelectionState(ListUtil.size(selectedItems));
                    }
                });
            }
        });
    }

    /**
     * Builds the title from the count: 0 gives the plain manage title, 1 gives the singular
     * format, and more gives the plural format with the number. For example, a count of 3 formats
     * select_videos with 3. The icon counts as all-selected when the count equals the list size,
     * so an empty list with nothing selected (0 equals 0) also shows it selected and
     * accent-tinted.
     */
    private void updateSelectionState(int selectionCount) {
        Resources resources = getResources();
        String title;
        if (selectionCount == 0) {
            title = resources.getString(R.string.video_setting_manage_delete_video);
        } else {
            Object[] formatArgs = new Object[1];
            if (selectionCount == 1) {
                formatArgs[0] = 1;
                title = resources.getString(R.string.select_video, formatArgs);
            } else {
                formatArgs[0] = selectionCount;
                title = resources.getString(R.string.select_videos, formatArgs);
            }
        }
        toolbarLayout.setTitle(title);
        boolean isAllSelected = selectionCount == ListUtil.size(videoItems);
        multiIcon.setSelected(isAllSelected);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int tintColor = isAllSelected ? theme.getAccentColor() : theme.getItemTextColor();
        multiIcon.setColorFilter(tintColor);
        // Redraws every row so each selector re-reads its membership in selectedItems during bind.
        adapter.notifyDataSetChanged();
    }

    /**
     * Styles two tags itself and returns true to report that the view was handled. Any other tag
     * falls through to the base class.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("videoCheckBox".equals(tag)) {
            ShareUtils.tintCheckBox(theme, tag, view);
            return true;
        } else if ("bButton".equals(tag)) {
            // Rounded background built from the accent colour with a 12dp radius.
            ViewUtils.setBackground(view, ColorUtil.createRoundDrawable(theme.getAccentColor(), getResources().getColor(R.color.white_10), DensityUtil.dp2px(this, 12.0F)));
            return true;
        } else {
            return super.interpretTag(theme, tag, view);
        }
    }

    /**
     * Wires the toolbar, buttons, list and empty-view helper first, then calls loadData last, so
     * onDataLoaded finds both the adapter and emptyViewHelper already set.
     */
    @Override
    protected void bindView(View view, Bundle bundle) {
        toolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.video_setting_manage_delete_video);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_restore).setOnClickListener(this);
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setFastScrollEnabled(true);
        initList();
        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyIcon(R.drawable.vector_no_video);
        emptyViewHelper.setEmptyText(getString(R.string.no_video_file_tips_main));
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recover_video;
    }

    /**
     * Thin adapter over videoItems. The row count and the bound item both come from that field, so
     * a reload only needs notifyDataSetChanged.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(getLayoutInflater().inflate(R.layout.layout_video_list_item_list, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(VideoViewHolder holder, int position) {
            holder.bind(videoItems.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(videoItems);
        }
    }

    /**
     * One row. Tapping the row or its selector toggles the bound item in selectedItems.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView timeText;
        TextView dateText;
        TextView sizeText;
        ImageView frameImage;
        ImageView moreImage;
        ImageView selectorImage;
        ProgressBar progressBar;
        /**
         * Item from the last bind. Clicks act on this item, not on the adapter position.
         */
        MediaItem item;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
            dateText = itemView.findViewById(R.id.tv_video_date);
            timeText = itemView.findViewById(R.id.tv_video_time);
            sizeText = itemView.findViewById(R.id.tv_video_size);
            frameImage = itemView.findViewById(R.id.image_video_frame);
            moreImage = itemView.findViewById(R.id.image_more);
            selectorImage = itemView.findViewById(R.id.image_video_selector);
            selectorImage.setOnClickListener(this);
            itemView.setOnClickListener(this);
            progressBar = itemView.findViewById(R.id.progressbar);
            // Themes each new row so tagged views, such as videoCheckBox, pass through
            // interpretTag.
            ThemeManager.getInstance().applyTheme(itemView, ActivityRecoverVideo.this);
        }

        /**
         * An empty title, or a duration or date that is not positive, shows the unknown string
         * instead; for example, a duration of 0 is shown as unknown. The size text is INVISIBLE,
         * so it keeps its space, while the more icon and progress bar are removed from the layout.
         */
        public void bind(MediaItem item) {
            this.item = item;
            moreImage.setVisibility(View.GONE);
            selectorImage.setVisibility(View.VISIBLE);
            selectorImage.setSelected(selectedItems.contains(item));
            nameText.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(item));
            progressBar.setVisibility(View.GONE);
            timeText.setText(item.getDuration() <= 0 ? getString(R.string.text_unknown) : TimeFormatter.formatDuration(item.getDuration()));
            sizeText.setVisibility(View.INVISIBLE);
            dateText.setText(item.getDate() <= 0 ? getString(R.string.text_unknown) : DateUtil.format(item.getDate(), "yyyy-MM-dd"));
            ImageLoader.load(frameImage, new ImageRequest(item).setPlaceholder(MediaSetUtil.getFolderIcon(false, false)));
        }

        @Override
        public void onClick(View v) {
            // The selector state set in bind serves as the membership test, so the list is not
            // scanned again here.
            if (selectorImage.isSelected()) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            updateSelectionState(ListUtil.size(selectedItems));
        }
    }

    /**
     * The select-all icon clears the selection and then, if it was not already selected, adds
     * every loaded item, so it flips between all and none. It does nothing before any items are
     * loaded. Delete and restore are ignored while nothing is selected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.multi_icon) {
            if (ListUtil.isEmpty(videoItems)) {
                return;
            }
            selectedItems.clear();
            if (!multiIcon.isSelected()) {
                selectedItems.addAll(videoItems);
            }
            updateSelectionState(ListUtil.size(selectedItems));
        } else if (v.getId() == R.id.btn_delete) {
            if (ListUtil.isEmpty(selectedItems)) {
                return;
            }
            // Passes the live selectedItems list to the dialog, not a copy.
            VideoDialogs.showDeleteDuplicateDialog(this, selectedItems);
        } else if (v.getId() == R.id.btn_restore) {
            if (ListUtil.isEmpty(selectedItems)) {
                return;
            }
            restoreSelected();
        }
    }

    /**
     * multiIcon exists only after this inflation, and its taps come back through onClick with the
     * multi_icon id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multi_select, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_multi_select);
        View view = menuItem.getActionView();
        multiIcon = view.findViewById(R.id.multi_icon);
        multiIcon.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A queue change drops the whole selection before reloading, so no stale items stay selected
     * against the new list.
     */
    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof QueueChangedEvent) {
            selectedItems.clear();
            updateSelectionState(ListUtil.size(selectedItems));
            loadData();
        }
    }

    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        // This list is rebuilt on each load and read by restoreSelected on another background
        // thread.
        List<String> paths = new ArrayList<>();
        List<MediaItem> mediaItems = MediaLibrary.queryDeletedVideos(MediaItem.TYPE_VIDEO);
        // Only the sets flagged hidden are kept below; the other arguments are passed as given.
        List<MediaSet> mediaSets = MediaLibrary.queryMediaSets(MediaItem.TYPE_VIDEO, 4, false);
        if (!ListUtil.isEmpty(mediaSets)) {
            for (int i = 0; i < mediaSets.size(); i++) {
                MediaSet mediaSet = mediaSets.get(i);
                if (mediaSet.isHidden()) {
                    // Only hidden (excluded) folders are recorded. Their paths are matched
                    // against each item's parent directory.
                    paths.add(mediaSet.getPath());
                }
            }
        }
        // Published after the list is fully built, so a reader never sees it partly filled.
        excludedPaths = paths;
        return mediaItems;
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // Unchecked cast of the list returned by loadDataInBackgroundThread. The selection is not
        // trimmed here to match the new items.
        videoItems = (List<MediaItem>) data;
        if (ListUtil.isEmpty(videoItems)) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
        adapter.notifyDataSetChanged();
    }
}
