/*
 * Lets the user pick several video folders and apply hide, delete or a selection menu to them.
 * bindView builds the toolbar, the folder list and the controller fragments.
 * loadDataInBackgroundThread then fetches the sorted folder list, and onDataLoaded hands it to
 * VideoFolderAdapter. checkedList is the shared selection: view holders toggle it on tap, the
 * toolbar title counts it, and the action buttons read it. PlayQueue carries sets between screens:
 * its sets preselect folders on load, its active flag decides whether those sets survive a reload,
 * and reset clears it on cancel, on queue change and on destroy.
 */
package com.prisario.music.activity.video;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import data.MediaLibrary;

import app.player.common.MediaItemUtils;
import app.player.common.VideoPreferences;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.drawable.ShareUtils;
import app.drawable.MediaSetUtil;

import app.bus.Subscribe;

import app.drawable.ClickThrottle;
import util.ListUtil;
import util.ToastUtil;
import util.DensityUtil;

import decoration.SpacingItemDecoration;

import adapter.BaseRecyclerAdapter;

import image.ImageLoader;
import image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

import app.main.MainControlFragment;

import ui.video.VideoToAudioFragment;

import app.subtitle.PlayQueue;

import app.dialog.DeleteDialog;

import app.video.dialog.VideoDialogs;

import base.FolderActionDialog;
import base.MediaSetMenuDialog;

import selection.MediaSelection;

import app.player.PlayerController;

import app.theme.Theme;
import app.theme.ThemeManager;

import display.MediaDisplayEvent;

import event.QueueChangedEvent;

public class VideoFolderEditActivity extends BaseActivity implements View.OnClickListener {
    private CustomToolbarLayout toolbarLayout;
    private MusicRecyclerView recyclerView;
    private SpacingItemDecoration spacingItemDecoration;
    private VideoFolderAdapter videoFolderAdapter;
    /**
     * Position of the first PlayQueue set among the loaded folders, or -1 when it is not found; it
     * is used only to scroll the list to that folder.
     */
    private int selectedIndex = -1;
    /**
     * Holds every video item from the last load and is replaced by loadDataInBackgroundThread;
     * bind checks each folder against it to decide whether to mark the folder's name.
     */
    private List list = new ArrayList();
    /**
     * Selected MediaSet folders in tap order; bind reads membership to set each row's selected
     * state, so changes made here must be followed by a rebind.
     */
    private ArrayList checkedList = new ArrayList();

    /**
     * Null until updateLayoutManager creates it, which is why onDataLoaded checks it before
     * scrolling.
     */
    GridLayoutManager gridLayoutManager;

    private void updateTitle() {
        // Shows the selection against the adapter's item count; for example, 2 checked folders out
        // of 5 rows gives "2 / 5", so it is called again after setData.
        int selectCount = checkedList.size();
        toolbarLayout.setTitle(selectCount + " / " + videoFolderAdapter.getItemCount());
    }

    public void cancelSelected() {
        // Does nothing before bindView has created the adapter; otherwise it also resets PlayQueue
        // so the next load does not reselect folders, then redraws every row.
        if (videoFolderAdapter != null) {
            checkedList.clear();
            PlayQueue.getInstance().reset();
            videoFolderAdapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    public void updateLayoutManager() {
        if (this.recyclerView != null) {
            // A span count of 1 gives a single-column list, and grid mode is switched off to match
            // so onCreateHolder inflates the list row layout; the adapter must already exist
            // because it is used here.
            gridLayoutManager = new GridLayoutManager(this, 1);
            this.videoFolderAdapter.setGridMode(false);
            this.recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    // Mode 3 shows the video controller, mode 4 the music controller, anything else hides both.
    public void updateControllerVisibility(int mode) {
        switch (mode) {
            default:
                this.findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                this.findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            case 4:
                this.findViewById(R.id.play_controller_container).setVisibility(View.VISIBLE);
                this.findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            case 3:
                this.findViewById(R.id.play_controller_container).setVisibility(View.GONE);
                this.findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Returns true for the three tags it styles and false for any other tag; both checkbox
        // tags get the same tint from ShareUtils.
        if ("videoCheckBox".equals(tag)) {
            ShareUtils.tintCheckBox(theme, tag, view);
            return true;
        } else if ("titlevideoCheckBox".equals(tag)) {
            ShareUtils.tintCheckBox(theme, tag, view);
            return true;
        } else {
            // Title children are recoloured only when they are ImageViews, but the tag still
            // counts as handled for other view types.
            if ("titleLayoutChildView".equals(tag)) {
                if ((view instanceof ImageView))
                    ((ImageView) view).setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().isWhiteTheme() ? -12566464 : -1, 1));
                return true;
            }
            return false;
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // Keeps the controller containers in step with each display change posted on the bus.
        updateControllerVisibility(event.getDisplay().getState());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    @Subscribe
    public void onVideoListChanged(QueueChangedEvent event) {
        // Only a real queue change drops the selection, clears PlayQueue and reloads; otherwise
        // the event is ignored.
        if (event.isQueueChanged()) {
            this.checkedList.clear();
            PlayQueue.getInstance().reset();
            loadData();

        }
    }

    @Override
    protected void bindView(View view, Bundle bundle) {

        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.dlg_edit));
        // The edit title bar with the hide, delete and more buttons is inflated, themed and added
        // to the toolbar first, so the findViewById calls below can reach its buttons.
        View titleView = getLayoutInflater().inflate(R.layout.layout_video_folder_edit_title, null);
        ThemeManager.getInstance().applyTheme(titleView);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-2, -1);
        layoutParams.gravity = 8388629;
        this.toolbarLayout.getToolbar().addView(titleView, layoutParams);
        this.findViewById(R.id.iv_title_hide).setOnClickListener(this);
        this.findViewById(R.id.iv_title_delete).setOnClickListener(this);
        this.findViewById(R.id.iv_title_more).setOnClickListener(this);

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        spacingItemDecoration = new SpacingItemDecoration(DensityUtil.dp2px(this, 1.0f), 234157300);

        // Must be created before updateLayoutManager, which sets its grid mode.
        videoFolderAdapter = new VideoFolderAdapter(getLayoutInflater());

        updateLayoutManager();
        this.recyclerView.setAdapter(videoFolderAdapter);

        // Starts the load; the rows and the title only appear once onDataLoaded runs.
        loadData();
        // Controller fragments are added only on a fresh start; after recreation the fragment
        // manager restores them, and replacing them again would create duplicates.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.play_controller_container, new MainControlFragment(), MainControlFragment.class.getName()).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commitAllowingStateLoss();
        }
        // Applies the player's present state now instead of waiting for the next
        // MediaDisplayEvent.
        updateControllerVisibility(PlayerController.getInstance().getDisplay().getState());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_folder_edit;
    }

    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        // An inactive PlayQueue loses its sets, so only an active queue, which the more action
        // sets, carries preselected folders into onDataLoaded.
        if (!PlayQueue.getInstance().isActive()) {
            PlayQueue.getInstance().clearSets();
        }
        // The folder list is sorted in place and returned; the item query in between replaces
        // list, which bind uses to mark names.
        List sets = MediaLibrary.queryMediaSets(1, -6, true);
        MediaSet allVideoList = new MediaSet(-2);
        this.list = MediaLibrary.queryItems(1, allVideoList, false);
        MediaLibrary.sortFolders(sets);
        return sets;
    }

    @Override
    public void onClick(View view) {
        // Only delete and more reach the shared show call at the end; hide opens its own dialog
        // and returns, and an empty selection shows a toast and returns from any of the three
        // buttons.
        BDialogFragment dialog;
        switch (view.getId()) {
            case R.id.iv_title_hide:
                PlayQueue.getInstance().setActive(false);
                if (this.checkedList.size() <= 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }

                // Passes a copy, so later taps on this screen do not change the list the dialog
                // works on.
                VideoDialogs.showFolderHideFromListDialog(this, new ArrayList<>(this.checkedList));
                return;
            case R.id.iv_title_delete:
                PlayQueue.getInstance().setActive(false);
                if (this.checkedList.size() <= 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                // Delete works on a MediaSelection built from the items that
                // MediaItemUtils.collectItems gathers from the checked folders.
                List items = MediaItemUtils.collectItems(this.checkedList);
                MediaSelection selectionMediaList = new MediaSelection().setItems(items);

                dialog = DeleteDialog.newInstance(1, selectionMediaList);
                break;
            case R.id.iv_title_more:
                if (this.checkedList.size() <= 0) {
                    ToastUtil.show(this, R.string.select_videos_is_blank);
                    return;
                }
                // A throttled click does nothing; with one checked folder the single-set menu
                // opens, and with two or more the multi-folder dialog gets the live checkedList.
                if (ClickThrottle.canClick()) {
                    PlayQueue.getInstance().setActive(true);
                    dialog = (ListUtil.size(this.checkedList) == 1) ? MediaSetMenuDialog.newInstance((MediaSet) this.checkedList.get(0)) : FolderActionDialog.newInstance(this.checkedList);
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List list = (List) result;
        // A null or empty folder list leaves the screen through onBackPressed.
        if (ListUtil.size(list) == 0) {
            onBackPressed();
        }
        // Sets kept in PlayQueue join the selection before setData, so the rows bind already
        // checked.
        if (!PlayQueue.getInstance().isSetsEmpty()) {
            this.checkedList.addAll(PlayQueue.getInstance().getSets());
        }
        if (this.videoFolderAdapter != null) {
            this.videoFolderAdapter.setData(list);
            updateTitle();
        }
        List list1 = PlayQueue.getInstance().getSets();
        if ((list1 != null) && (!list1.isEmpty())) {
            // indexOf gives -1 when the first PlayQueue set is not among the loaded folders, and
            // then there is no scroll; otherwise that row is placed 16 pixels from the top.
            this.selectedIndex = list.indexOf(PlayQueue.getInstance().getSets().get(0));
            if ((this.selectedIndex != -1) && (this.gridLayoutManager != null)) {
                this.gridLayoutManager.scrollToPositionWithOffset(this.selectedIndex, 16);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears PlayQueue so its selection does not carry over into later screens.
        PlayQueue.getInstance().reset();
    }

    /**
     * Binds MediaSet folders into rows; isGrid picks both the row layout and the view type, so it
     * must be set before holders are created.
     */
    private class VideoFolderAdapter extends BaseRecyclerAdapter {
        private List data;
        private LayoutInflater inflater;
        private boolean isGrid;

        @Override
        public int getDataCount() {
            return ListUtil.size(this.data);
        }

        @Override
        public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            ((VideoFolderEditActivity.VideoFolderViewHolder) holder).bind((MediaSet) this.data.get(position), this.isGrid);
        }

        @Override
        public VideoFolderViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            int mItemId = this.isGrid ? R.layout.layout_video_folder_grid_edit_item : R.layout.layout_video_folder_edit_list_item;
            return new VideoFolderViewHolder(this.inflater.inflate(mItemId, parent, false));
        }

        public void setData(List data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public void setGridMode(boolean grid) {
            this.isGrid = grid;
        }

        public VideoFolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the data changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Grid rows use view type 2 so they are never recycled as list rows; list mode keeps
            // the base type.
            return this.isGrid ? 2 : super.getItemViewType(position);
        }
    }

    private class VideoFolderViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        TextView countText;
        private MediaSet mediaSet;
        TextView nameText;
        TextView pathText;
        TextView recentFlagText;
        ImageView thumbnail;
        ImageView moreButton;

        public void bind(MediaSet mediaSet, boolean grid) {
            this.mediaSet = mediaSet;
            this.nameText.setText(mediaSet.getName());
            this.pathText.setVisibility(View.GONE);
            this.countText.setVisibility(View.VISIBLE);
            if (grid) {
                this.countText.setText("(" + mediaSet.getCount() + ")");
                ImageLoader.load(this.thumbnail, new ImageRequest(mediaSet).setPlaceholder(MediaSetUtil.getFolderIcon(false, false)));
            } else {


                // The plural string is used only when the count is above 1, so 0 and 1 both take
                // the single form; a count of 3 fills the multi string with 3.
                String str = mediaSet.getCount() > 1 ? VideoFolderEditActivity.this.getResources().getString(R.string.video_multi_videos, mediaSet.getCount()) : VideoFolderEditActivity.this.getResources().getString(R.string.video_single_video, mediaSet.getCount());
                this.countText.setText(str);
                ImageLoader.loadResource(this.thumbnail, ThemeManager.getInstance().getCurrentTheme().isWhiteTheme() ? R.drawable.vector_main_folder_white_ : R.drawable.vector_main_folder_theme);
            }
            // The selected state mirrors checkedList so recycled holders show the right state, and
            // onClick relies on it.
            boolean bool = VideoFolderEditActivity.this.checkedList.contains(mediaSet);
            this.moreButton.setSelected(bool);

            this.recentFlagText.setVisibility(mediaSet.isRecent() ? View.VISIBLE : View.GONE);
            ThemeManager.getInstance().applyTheme(this.itemView, VideoFolderEditActivity.this);
            // The accent colour is applied only when the mark-last-media preference is on and
            // ShareUtils.contains reports this set in the loaded item list.
            if (VideoPreferences.getInstance().isMarkLastMedia() && ShareUtils.contains(VideoFolderEditActivity.this.list, mediaSet)) {
                this.nameText.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
            }
        }

        public VideoFolderViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.video_folder_item_image);
            this.nameText = (TextView) view.findViewById(R.id.video_folder_item_name);
            this.countText = (TextView) view.findViewById(R.id.video_folder_item_count);
            this.pathText = (TextView) view.findViewById(R.id.video_folder_item_path);
            this.recentFlagText = (TextView) view.findViewById(R.id.tv_recent_add_flag);

            this.moreButton = (ImageView) view.findViewById(R.id.video_folder_item_more);
            // Tapping either the row or the more button toggles the selection.
            this.moreButton.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Toggles from the button's selected state, which bind took from checkedList, so the
            // button and the list stay in agreement; remove matches the folder by equals.
            if (this.moreButton.isSelected()) {
                this.moreButton.setSelected(false);
                VideoFolderEditActivity.this.checkedList.remove(this.mediaSet);
            } else {
                this.moreButton.setSelected(true);
                VideoFolderEditActivity.this.checkedList.add(this.mediaSet);
            }
            VideoFolderEditActivity.this.updateTitle();
        }
    }
}
