/*
 * Shows the watch history as a vertical list and lets the user play an entry, open its item menu,
 * or enter an edit mode to select entries for deletion. loadDataInBackgroundThread fetches the
 * items from WatchHistoryDataProvider, and onDataLoaded stores them in allItems, switches the
 * empty view and gives the same list to the adapter. The selection state (selectedItems,
 * allSelected, editMode) lives in the activity and is shared by every inner view holder: bind
 * reads it, and clicks change it. Each selection change goes through refreshSelection, which
 * retitles the toolbar and rebuilds the options menu. A WatchHistoryChangedEvent clears the
 * selection and reloads the list.
 */
package com.prisario.video.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.entity.WatchItem;
import com.mine.videoplayer.R;

import app.drawable.ShareUtils;

import app.bus.Subscribe;

import util.ListUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.main.MainControlFragment;

import ui.video.VideoToAudioFragment;

import player2.PlayerManager;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import display.MediaDisplayEvent;

import widget.EmptyViewHelper;

import history.WatchHistoryDataProvider;

import video.dialog.DeleteHistoryConfirmDialog;
import video.dialog.WatchItemMenuDialog;

import download.DownloadManager;

import event.WatchHistoryChangedEvent;

public class ActivityWatchHistory extends BaseActivity implements View.OnClickListener {

    private CustomToolbarLayout toolbarLayout;

    private WatchHistoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the most recently loaded list and is null before the first load; the adapter holds
     * this same list object, not a copy.
     */
    private List<WatchItem> allItems;
    /**
     * Entries the user has checked; contains and remove rely on WatchItem equality, and the list
     * is cleared only by the select-all toggle or a history change event.
     */
    private List<WatchItem> selectedItems = new ArrayList<>();
    /**
     * allSelected is recomputed by comparing sizes, so 3 selected out of 3 loaded counts as all
     * selected; editMode decides the toolbar, the menu items and the row buttons.
     */
    private boolean allSelected, editMode;
    private EmptyViewHelper emptyView;
    /**
     * Gates onCreateOptionsMenu, so no actions appear while the history is empty.
     */
    private boolean hasData = false;


    /**
     * Rebinds every row after refreshing the toolbar and menu, so the checkboxes and more-buttons
     * swap visibility; leaving edit mode keeps selectedItems as they are.
     */
    private void setEditMode(boolean edit) {
        this.editMode = edit;
        refreshSelection(ListUtil.size(selectedItems));
        adapter.notifyDataSetChanged();
    }

    /**
     * In edit mode the title shows the selection count with a close icon; otherwise it shows the
     * history title with a back icon.
     */
    private void updateToolbar(boolean editMode, int selectCount) {
        if (editMode) {
            toolbarLayout.setTitle(getResources().getString(R.string.select_medias, selectCount));
            toolbarLayout.getToolbar().setNavigationIcon(R.drawable.vector_video_dialog_close);
        } else {
            toolbarLayout.setTitle(getResources().getString(R.string.video_download_watch_history));
            toolbarLayout.getToolbar().setNavigationIcon(R.drawable.vector_back);
        }

    }

    /**
     * selectCount only feeds the title; invalidateOptionsMenu makes onCreateOptionsMenu redraw the
     * check icon from the new allSelected.
     */
    private void refreshSelection(int selectCount) {
        updateToolbar(editMode, selectCount);
        allSelected = ListUtil.size(selectedItems) == ListUtil.size(allItems);
        invalidateOptionsMenu();
    }

    @Override
    public boolean interpretTag(Theme s, Object classType, View view) {
        // Only views tagged videoCheckBox get checkbox tinting here; any other tag falls through
        // to the base handling.
        if ("videoCheckBox".equals(classType)) {
            ShareUtils.tintCheckBox(s, classType, view);
            return true;
        }
        return super.interpretTag(s, classType, view);
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // Display state 4 shows the music controller and state 3 shows the video controller.
        switch (event.getDisplay().getState()) {
            case 4:
                findViewById(R.id.music_controller_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            // Any other display type hides both containers, so at most one controller is ever shown.
            default:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        // The navigation click goes through onBackPressed, so in edit mode it first leaves edit
        // mode instead of closing the screen.
        toolbarLayout.setup(this, getResources().getString(R.string.video_download_watch_history), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Controller fragments are added only on a fresh start, because after recreation the
        // fragment manager restores them and replacing again would create new instances;
        // commitAllowingStateLoss avoids an exception if state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.music_controller_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        this.recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter = new WatchHistoryAdapter());

        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.video_no_watch_history));
        emptyView.setImageVisible(true);
        emptyView.setEmptyIcon(R.drawable.history_empty);
        // Sets the controller visibility from the player's current state, since no display event
        // may arrive until playback changes.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watch_history_layout;
    }


    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        return WatchHistoryDataProvider.loadWatchItems(false);
    }

    @Override
    public void onBackPressed() {
        // Back while editing only exits edit mode.
        if(editMode){
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_image_edit:
                setEditMode(true);
                break;
            case R.id.iv_delete:
                // An empty selection shows a toast instead of opening the confirmation dialog.
                if (ListUtil.isEmpty(selectedItems)) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                } else {
                    DeleteHistoryConfirmDialog.newInstance(selectedItems).show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.multi_icon:
                // The list is cleared before any refill, so selecting all never duplicates
                // entries, and toggling off leaves nothing selected.
                allSelected = !allSelected;
                selectedItems.clear();
                if (allSelected) {
                    selectedItems.addAll(allItems);
                }
                refreshSelection(ListUtil.size(selectedItems));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action views are rebuilt on each invalidateOptionsMenu: edit shows outside edit
        // mode, delete and check show inside it, all route clicks to onClick, and the check icon's
        // selected state mirrors allSelected.
        if (hasData) {
            getMenuInflater().inflate(R.menu.menu_watch_history, menu);
            menu.findItem(R.id.menu_edit).setVisible(!editMode);
            View editView = menu.findItem(R.id.menu_edit).getActionView().findViewById(R.id.main_title_image_edit);
            editView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(editView);
            menu.findItem(R.id.menu_delete).setVisible(editMode);
            View deleteView = menu.findItem(R.id.menu_delete).getActionView().findViewById(R.id.iv_delete);
            deleteView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(deleteView);
            menu.findItem(R.id.menu_check).setVisible(editMode);
            ImageView checkView = menu.findItem(R.id.menu_check).getActionView().findViewById(R.id.multi_icon);
            checkView.setOnClickListener(this);
            checkView.setSelected(allSelected);
            ThemeManager.getInstance().applyTheme(checkView, this);
        } else {
            // Without data the menu is emptied, so no edit, delete or check actions remain.
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCustomEvent(Object event) {

        if (event instanceof WatchHistoryChangedEvent) {
            // Selected entries may have just been deleted, so the selection is dropped before
            // reloading.
            this.selectedItems.clear();
            loadData();
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // Unchecked cast of the background result.
        this.allItems = (List<WatchItem>) data;
        boolean empty = ListUtil.isEmpty(allItems);
        hasData = !empty;
        // hasData may have flipped, so the menu is rebuilt to show or hide the actions.
        invalidateOptionsMenu();
        if (empty) {
            this.emptyView.showEmpty();
            // An empty list ends edit mode, since nothing is left to select.
            if (editMode) {
                setEditMode(false);
            }
        } else {
            this.emptyView.hideEmpty();
            if (editMode) {
                // Re-evaluates the title and allSelected against the new list; for example, 2
                // selected of 5 loaded gives a count of 2 and allSelected false.
                refreshSelection(ListUtil.size(selectedItems));
            }
        }
        if (adapter != null) {
            adapter.setItems(this.allItems);
        }

    }

    /**
     * Renders whatever list setItems last received; getItemCount uses ListUtil.size.
     */
    public class WatchHistoryAdapter extends RecyclerView.Adapter<WatchHistoryViewHolder> {

        private List<WatchItem> items;

        @Override
        public WatchHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(ActivityWatchHistory.this).inflate(R.layout.item_activity_watch_history_layout, viewGroup, false);
            return new WatchHistoryViewHolder(view);
        }


        /**
         * Redraws every row, because the new list may differ in any position.
         */
        public void setItems(List<WatchItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(items);
        }

        @Override
        public void onBindViewHolder(WatchHistoryViewHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }


    /**
     * Reads and changes the activity's selection state directly, so a row always reflects the
     * shared selectedItems and editMode.
     */
    class WatchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ThemeTagListener {

        private TextView nameView, urlView;
        private ImageView moreButton, selectButton;
        private WatchItem item;

        public WatchHistoryViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.image_more);
            selectButton = itemView.findViewById(R.id.image_select);
            // Both the select button and the whole row go to onClick, so either one toggles
            // selection in edit mode.
            selectButton.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.name);
            urlView = itemView.findViewById(R.id.url);
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView, this);
        }

        @Override
        public boolean interpretTag(Theme theme, Object classType, View view) {
            if ("videoCheckBox".equals(classType)) {
                ShareUtils.tintCheckBox(theme, classType, view);
                return true;
            }
            // Unlike the activity's version, other tags are not passed on; false reports them as
            // unhandled.
            return false;
        }

        public void bind(WatchItem watchItem) {
            this.item = watchItem;
            nameView.setText(item.getName());
            urlView.setText(item.getUrl());
            // When allSelected is set, the contains lookup is skipped and the row is checked
            // directly.
            if (allSelected) {
                selectButton.setSelected(true);
            } else {
                selectButton.setSelected(selectedItems.contains(watchItem));
            }
            // In edit mode the checkbox replaces the more-button, so the item menu cannot be
            // opened while selecting.
            moreButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
            selectButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The more-button opens the item menu; any other click either toggles selection or
            // plays the entry, depending on edit mode.
            if (id == R.id.image_more) {
                WatchItemMenuDialog.newInstance(item).show(getSupportFragmentManager(), null);
            } else {
                if (editMode) {
                    // The button is flipped first, and its new state then decides whether the item
                    // is added or removed.
                    selectButton.setSelected(!selectButton.isSelected());
                    if (selectButton.isSelected()) {
                        selectedItems.add(item);
                    } else {
                        selectedItems.remove(item);
                    }
                    refreshSelection(ListUtil.size(selectedItems));
                } else {
                    DownloadManager.play(ActivityWatchHistory.this, item.getUrl(), false);
                }
            }
        }

        // A long press enters edit mode with this item selected.
        @Override
        public boolean onLongClick(View v) {
            // Returns true to consume the long press; in edit mode it returns false and leaves the
            // press unhandled.
            if (!editMode) {
                selectButton.setSelected(true);
                // Skipping an already selected item prevents duplicates, which would inflate the
                // count and break the size-based allSelected check.
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
                setEditMode(true);
                return true;
            }
            return false;
        }
    }
}
