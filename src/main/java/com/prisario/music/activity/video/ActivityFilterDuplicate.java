/*
 * Shows video files grouped as duplicates and lets the user pick copies to delete. Loading empties
 * the shared PlayQueue, queries every video in the background and hands them to the PlayQueueState
 * singleton's filter. The resulting groups come in through onGroupsLoaded, which fills the adapter
 * and a flat list of all duplicates. The PlayQueue singleton also serves as the selection set: its
 * added and removed callbacks switch selectMode and refresh the toolbar and bottom bar. A filter
 * choice or a delete event arriving through onCustomEvent rewrites the group selections or prunes
 * the groups. Both singletons are hooked up in bindView and released in onDestroy.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.MediaSetUtil;
import app.player.common.MediaItemUtils;
import util.PlayQueueState;
import app.player.common.TimeFormatter;
import app.subtitle.PlayQueue;
import app.video.dialog.DuplicateFilterMenu;
import app.video.dialog.VideoDialogs;

import data.MediaLibrary;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import event.MediaDeleteEvent;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.drawable.ClickThrottle;
import util.DensityUtil;
import util.ListUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import entity.DuplicateGroup;

import task.DelayedTaskRunner;

import recycler.ItemSelector;
import adapter.MultiTypeAdapter;

/**
 * Listens to three sources: item changes in PlayQueue, taps on the delete button, and custom
 * events from PlayQueueState.
 */
public class ActivityFilterDuplicate extends BaseActivity implements PlayQueue.PlayQueueListener, View.OnClickListener, PlayQueueState.CustomEventListener {

    private CustomToolbarLayout toolbarLayout;
    private ConstraintLayout bottomLayout;
    private TextView fileCountView;
    private TextView fileSizeView;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;

    private ImageView loadingImage;
    private LinearLayout loadingParent;
    private RecyclerView recyclerView;
    private TextView videoCountView;

    private MultiTypeAdapter adapter;

    /**
     * True while items are selected; it decides the toolbar title and icon, whether the bottom bar
     * shows, and what a back press does.
     */
    private boolean selectMode;
    /**
     * Flattened items of every group in groupList, rebuilt after each load or delete; it feeds
     * only the count and size label and the empty view.
     */
    private List duplicateList = new ArrayList();
    /**
     * DuplicateGroup entries shown by the adapter; onGroupsLoaded replaces this field with the
     * list it receives rather than copying it.
     */
    private List groupList = new ArrayList();
    /**
     * False from the start of loadData until onGroupsLoaded runs; while false, the filter menu
     * shows a loading toast instead of opening.
     */
    private boolean loaded = false;

    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityFilterDuplicate.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_duplicate;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.video_settings_filter_duplicate), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bottomLayout = (ConstraintLayout) findViewById(R.id.bottom_layout);
        fileCountView = (TextView) findViewById(R.id.file_count);
        fileSizeView = (TextView) findViewById(R.id.file_size);
        findViewById(R.id.delete).setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty_view);
        emptyImage = (ImageView) findViewById(R.id.image_empty);
        emptyImage.setImageResource(R.drawable.vector_no_video);

        loadingImage = (ImageView) findViewById(R.id.image_loading);
        loadingParent = (LinearLayout) findViewById(R.id.loading_parent);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        initRecyclerView();

        videoCountView = (TextView) findViewById(R.id.tv_video_count);

        // Subscribes to PlayQueueState's custom events until onDestroy unregisters.
        PlayQueueState.getInstance().register(this);
        loadData();
        // Item added and removed callbacks from the shared queue drive selectMode; onDestroy
        // clears this listener.
        PlayQueue.getInstance().setListener(this);
    }

    /**
     * Select mode shows the number of queued items as the title with a close icon, otherwise the
     * plain title with a back icon. The bottom bar texts are refreshed in both modes, even while
     * the bar is hidden. With 3 items queued, select_medias and the file count both receive 3.
     */
    private void updateViews() {
        if (selectMode) {
            toolbarLayout.setTitle(getResources().getString(R.string.select_medias, ListUtil.size(PlayQueue.getInstance().getItems())));
            toolbarLayout.getToolbar().setNavigationIcon(R.drawable.video_close);
        } else {
            toolbarLayout.setTitle(getResources().getString(R.string.video_settings_filter_duplicate));
            toolbarLayout.getToolbar().setNavigationIcon(R.drawable.vector_menu_back);
        }

        bottomLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        fileCountView.setText(getResources().getString(R.string.video_dulpicete_file_count, ListUtil.size(PlayQueue.getInstance().getItems())));
        fileSizeView.setText(getResources().getString(R.string.video_dulpicete_file_size, TimeFormatter.formatDuration(PlayQueue.getInstance().getTotalDuration())));
    }

    /**
     * Clears every group that has a selection, then redraws the whole list. PlayQueue is not
     * touched here, so onBackPressed empties it just before calling this.
     */
    private void clearGroupSelection() {
        DuplicateGroup group;
        for (int i = 0; i < groupList.size(); i++) {
            group = (DuplicateGroup) groupList.get(i);
            if (!ListUtil.isEmpty(group.getSelectedItems())) {
                group.clearSelection();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Created with null; setGroups supplies the groups later, after a load or a delete.
        adapter = new MultiTypeAdapter(this, null);
        ItemSelector selector = new ItemSelector();
        // When a row's selection changes, the group in groupList that indexOf matches (by equals)
        // takes over its selected items, so a later delete event sees the same selection.
        selector.setSelectListener(new ItemSelector.SelectListener() {
            @Override
            public void onSelectionChanged(DuplicateGroup selectableItem) {
                int index = groupList.indexOf(selectableItem);
                DuplicateGroup group = (DuplicateGroup) groupList.get(index);
                group.setSelectedItems(selectableItem.getSelectedItems());
            }
        });
        adapter.setItemSelector(selector);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing the queue listener keep both singletons from calling back
        // into this finished activity.
        PlayQueueState.getInstance().unregister(this);
        PlayQueueState.getInstance().release();
        PlayQueue.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        loaded = false;
        loadingParent.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        super.loadData();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        // Emptying the queue first keeps a selection from an earlier visit out of the new list.
        PlayQueue.getInstance().clearItems();
        List<MediaItem> mediaItems = MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, MediaSetUtil.createSongsSet(this, 1),
                false);
        // Grouping is left to PlayQueueState.filter. Because null is returned, onDataLoaded
        // forwards nothing, and onGroupsLoaded is the only path that sets groupList.
        PlayQueueState.getInstance().filter(mediaItems);
        return null;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // Guards against a null result; with the null returned above, this branch is skipped.
        if (result != null) {
            onGroupsLoaded((List) result);
        }
    }

    @Override
    public void onBackPressed() {
        // selectMode flips at once, so a second back press within the 220 ms delay already takes
        // the exit branch. The deferred task then restores the normal toolbar, empties the queue
        // and drops the group selections.
        if (selectMode) {
            selectMode = false;
            DelayedTaskRunner.runDelayed("changeState", new Runnable() {
                @Override
                public void run() {
                    updateViews();
                    PlayQueue.getInstance().clearItems();
                    clearGroupSelection();
                }
            }, 220L);
        } else {
            // Outside select mode, the shared queue is reset before the screen closes.
            PlayQueue.getInstance().reset();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.delete) {
            // ClickThrottle limits repeated taps; the dialog receives the queue's current items as
            // the files to delete.
            if (ClickThrottle.canClick())
                VideoDialogs.showDeleteDuplicateDialog(this,PlayQueue.getInstance().getItems());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_duplicate_file_activity, menu);
        // The select entry uses a custom action view, so the listener goes on its inner
        // multi_select view instead of the menu item.
        View view = menu.findItem(R.id.menu_select).getActionView().findViewById(R.id.multi_select);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still loading, a loading toast appears. Once loaded with no groups, a
                // no-video toast appears. Otherwise the filter popup opens, anchored at the tapped
                // view.
                if (loaded){
                    if (ListUtil.isEmpty(groupList)){
                        ToastUtil.show(ActivityFilterDuplicate.this,R.string.no_video_file_tips_main);
                    } else {
                        DuplicateFilterMenu filterMenu = new DuplicateFilterMenu(ActivityFilterDuplicate.this);
                        filterMenu.show(v);
                    }
                } else {
                    ToastUtil.show(ActivityFilterDuplicate.this,R.string.duplicate_files_loading);
                }
            }
        });
        ThemeManager.getInstance().applyTheme(view);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCustomEvent(Object event) {
        // An Integer event is a filter choice given as a string resource id. Every group's
        // selection is replaced and the queue is rebuilt from the new selections.
        if (event instanceof Integer) {
            int filter = ((Integer) event).intValue();
            PlayQueue.getInstance().clearItems();
            selectMode = true;
            // Both branches copy from the group's items into resultList with the same last
            // argument, itemList.size() - 1; the first starts at index 1, the other at 0. For a
            // 3-item group the calls are copyRange(items, result, 1, 2) and copyRange(items,
            // result, 0, 2).
            if (filter == R.string.video_duplicate_filter_1) {
                for (DuplicateGroup group : (List<DuplicateGroup>) groupList) {
                    List itemList = group.getItems();
                    List resultList = new ArrayList();
                    ListUtil.copyRange(itemList, resultList, 1, itemList.size() - 1);
                    group.setSelectedItems(resultList);
                    PlayQueue.getInstance().addItems(resultList);
                }
            } else {
                for (DuplicateGroup group : (List<DuplicateGroup>) groupList) {
                    List itemList = group.getItems();
                    List resultList = new ArrayList();
                    ListUtil.copyRange(itemList, resultList, 0, itemList.size() - 1);
                    group.setSelectedItems(resultList);
                    PlayQueue.getInstance().addItems(resultList);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (event instanceof MediaDeleteEvent) {
            DuplicateGroup group;
            List itemList;
            List selectList;
            for (int i = 0; i < groupList.size(); i++) {
                group = (DuplicateGroup) groupList.get(i);
                itemList = group.getItems();
                selectList = group.getSelectedItems();
                if (!ListUtil.isEmpty(selectList)) {
                    itemList.removeAll(selectList);
                    if (ListUtil.size(itemList) < 2) {
                        groupList.remove(group);
                        // Stepping i back keeps the next group, now shifted into slot i, from
                        // being skipped. With groups [A, B], A is removed at i = 0; i becomes -1,
                        // the loop raises it to 0, and B is checked.
                        i--;
                    }
                }
            }
            // The queue and the flat list are rebuilt from the remaining groups in the same way as
            // onGroupsLoaded, and select mode ends.
            PlayQueue.getInstance().clearItems();
            duplicateList.clear();
            selectMode = false;
            int size = groupList.size();
            for (int i = 0; i < size; i++) {
                duplicateList.addAll(((DuplicateGroup) groupList.get(i)).getItems());
            }
            int videoCount = ListUtil.size(duplicateList);
            // A total of exactly one uses the singular string; any other count, zero included, is
            // formatted into the plural one. The formatted total size is then appended to the same
            // text.
            if (videoCount == 1) {
                videoCountView.setText(R.string.video_list_video_count);
            } else {
                videoCountView.setText(getString(R.string.video_list_videos_count, "" + videoCount));
            }
            videoCountView.append(TimeFormatter.formatSize(MediaItemUtils.getTotalSize(duplicateList)));
            adapter.setGroups(groupList);
            emptyLayout.setVisibility(duplicateList.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            // Other event types leave the screen as it is and skip updateViews.
            return;
        }
        updateViews();
    }

    @Override
    public void onItemAdded(MediaItem mediaItem) {
        // Any item added to the queue enters select mode.
        selectMode = true;
        updateViews();
    }

    @Override
    public void onItemRemoved(MediaItem mediaItem) {
        // Select mode ends only when the last queued item is removed.
        if (ListUtil.isEmpty(PlayQueue.getInstance().getItems()))
            selectMode = false;
        updateViews();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // On a light theme the background is a fixed light gray; otherwise the theme's own
        // background drawable is used.
        if ("activityBackgroundColor".equals(tag)) {
            ViewUtils.setBackground(view, theme.isLightTheme() ? new ColorDrawable(0xFFF2F2F2) : theme.getBackgroundDrawable());
            return true;
        }

        if ("filter_background".equals(tag)) {
            // A faint overlay: black on light themes, white on dark ones.
            view.setBackgroundColor(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
            return true;
        }

        if ("themeDrawable".equals(tag)) {
            float radius = DensityUtil.dp2px(this, 20);
            // RoundRectShape takes an x and a y radius for each corner, so eight equal values
            // round all four corners by 20 dp.
            float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
            ShapeDrawable drawable = new ShapeDrawable(shape);
            drawable.getPaint().setColor(theme.getAccentColor());
            view.setBackground(drawable);
            return true;
        }
        // Tags not handled here fall through to the base handling.
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onGroupsLoaded(List groups) {
        duplicateList.clear();
        selectMode = false;
        loadingParent.setVisibility(View.GONE);
        groupList = groups;
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            duplicateList.addAll(((DuplicateGroup) groupList.get(i)).getItems());
        }
        int videoCount = ListUtil.size(duplicateList);
        if (videoCount == 1) {
            videoCountView.setText(R.string.video_list_video_count);
        } else {
            videoCountView.setText(getString(R.string.video_list_videos_count, "" + videoCount));
        }
        videoCountView.append(TimeFormatter.formatSize(MediaItemUtils.getTotalSize(duplicateList)));
        adapter.setGroups(groupList);
        loaded = true;
        emptyLayout.setVisibility(duplicateList.isEmpty() ? View.VISIBLE : View.GONE);
        updateViews();
    }

}
