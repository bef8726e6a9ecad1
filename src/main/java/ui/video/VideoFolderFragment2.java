/*
 * Shows the device's video folders in a pull-to-refresh list, with an optional first entry for an
 * attached USB device, and opens a folder, its menu or its edit screen from each row. Loading runs
 * through the base fragment: reloadData clears the empty view, loadData builds the list (USB entry
 * first, then sorted folders), and onDataLoaded hands it to FolderAdapter and decides whether the
 * empty view shows. The mode field is shared by the USB callbacks, loadData and TopFolderHolder;
 * it decides whether the USB entry is listed, whether it shows a loading label and whether it
 * accepts clicks. Pull-to-refresh and RefreshEvent start a media scan, QueueChangedEvent reloads
 * the list, and a fast-scroll drag switches swipe refresh off until the drag ends.
 * onActivityResult stores a picked document tree only when it points at the root of the current
 * USB path.
 */
package ui.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.player.common.AppSettings;
import app.player.common.VideoFolderHelper;
import app.player.common.VideoPreferences;

import data.MediaLibrary;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.entity.UsbFile;
import com.prisario.mediaplayer.view.commen.CustomSwipeRefreshLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.recycle.fastscroll.FastScrollAdapter;
import com.prisario.mediaplayer.view.recycle.fastscroll.FastScrollRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.ActivityUsbDevice;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.drawable.AdManager;
import app.drawable.MediaSetUtil;
import app.drawable.ShareUtils;

import executor.BackgroundExecutor;
import app.drawable.ClickThrottle;
import util.DensityUtil;
import util.ListUtil;
import util.PathUtil;
import util.ScreenUtils;

import base.MediaSetMenuDialog;
import app.video.dialog.UsbPermissionDialog;

import app.subtitle.PlayQueue;

import app.event.RefreshEvent;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.bus.Subscribe;
import event.QueueChangedEvent;
import adapter.BaseRecyclerAdapter;
import decoration.SpacingItemDecoration;
import image.ImageLoader;
import image.ImageRequest;
import app.usb.UsbMonitor;
import media.MediaScanner;
import widget.EmptyViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFolderFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, UsbMonitor.UsbListener, FastScrollRecyclerView.OnFastTouchListener {
    /**
     * USB path read in every loadData and cleared on detach. TopFolderHolder clicks and
     * onActivityResult both depend on it, so a stale value sends them to a device that is gone.
     */
    private String currentPath = "";
    /**
     * Replaced on every resetLayoutManager call. Despite the type, it is always built with a span
     * count of 1.
     */
    private GridLayoutManager gridLayoutManager;
    private boolean hasPath;

    private MusicRecyclerView recyclerView;
    private SpacingItemDecoration itemDecoration;
    private FolderAdapter folderAdapter;
    private CustomSwipeRefreshLayout refreshLayout;
    private EmptyViewHelper emptyViewHelper;
    // USB state: 1 while loading, 2 when shown, 3 after detaching
    private int mode = -1;
    /**
     * Replaced on each load with the items MediaLibrary returns for MediaSet(-2).
     * FolderHolder.bind looks each folder up in it to decide on the accent-coloured name.
     */
    private List mediaSets = new ArrayList<>();

    public static VideoFolderFragment2 newInstance() {
        return new VideoFolderFragment2();
    }

    /**
     * Holds the list from setItems and picks TopFolderHolder or FolderHolder by view type. It
     * implements FastScrollAdapter so the fast scroller can ask for row heights without laid-out
     * rows.
     */
    private class FolderAdapter extends BaseRecyclerAdapter implements FastScrollAdapter {
        private List items;
        private boolean showAsGrid;
        private LayoutInflater inflater;

        public FolderAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        /**
         * Heights come from inflating a throwaway row and measuring it with unspecified specs, so
         * each call costs an inflation. Position 2 instead returns a square cell width, e.g. a
         * 1080 px wide list in portrait gives 1080 / 2 = 540, and a landscape list divides by 3.
         */
        @Override
        public int getItemHeight(RecyclerView recyclerView, int position) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View row;
            if (position == 0) {
                row = ((BaseActivity) VideoFolderFragment2.this.activity).getLayoutInflater().inflate(R.layout.item_folder_top_layout, null);
            } else {
                boolean landscape = true;
                if (position == 2) {
                    int width = recyclerView.getWidth();
                    if (!ScreenUtils.isLandscape(VideoFolderFragment2.this.activity)) {
                        landscape = false;
                    }
                    return width / (landscape ? 3 : 2);
                }
                row = ((BaseActivity) VideoFolderFragment2.this.activity).getLayoutInflater().inflate(R.layout.layout_video_folder_list_item, null);
            }
            row.measure(widthSpec, heightSpec);
            return row.getMeasuredHeight();
        }

        @Override
        public int getDataCount() {
            return ListUtil.size(this.items);
        }

        @Override
        public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder baseViewHolder, int position) {
            // The two casts rely on getItemViewType using this same test, so that position 0 with
            // id -100 always arrives in a TopFolderHolder. Changing one test without the other
            // throws a ClassCastException.
            MediaSet mediaSet = (MediaSet) items.get(position);
            if (position == 0 && mediaSet.getId() == -100) {
                ((TopFolderHolder) baseViewHolder).bind(mediaSet);
            } else {
                ((FolderHolder) baseViewHolder).bind(mediaSet, this.showAsGrid);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so with stable ids on, a row keeps its id across a reload even
            // when a different folder now sits at that position.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 only for a first item whose id is -100. Otherwise type 2 in grid mode,
            // or the base type in list mode. onCreateHolder relies on this mapping.
            return (position != 0 || getItemCount() <= 0 || ((MediaSet) items.get(position)).getId() != -100) ? this.showAsGrid ? 2 : super.getItemViewType(position) : 0;
        }

        @Override
        public void bindAt(BaseRecyclerAdapter.BaseViewHolder baseViewHolder, int position) {
            // The passed position is ignored; the holder's own position from the base adapter is
            // bound instead.
            onBindHolder(baseViewHolder, getHolderPosition(baseViewHolder));
        }

        @Override
        public BaseRecyclerAdapter.BaseViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 0) {
                return new TopFolderHolder(inflater.inflate(R.layout.item_folder_top_layout, viewGroup, false));
            }
            // The layout is fixed when the holder is created. Grid mode also returns view type 2,
            // so grid and list holders are never recycled into each other after the mode changes.
            return new FolderHolder(inflater.inflate(this.showAsGrid ? R.layout.layout_video_folder_item : R.layout.layout_video_folder_list_item, viewGroup, false));
        }

        /**
         * Keeps the caller's list reference and rebinds every row. onDataLoaded is the caller
         * after each load.
         */
        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Only stores the flag and does not notify. Rows pick it up when they are next created or
         * bound, which in this file happens after resetLayoutManager installs a new layout
         * manager.
         */
        public void setGridMode(boolean showAsGrid) {
            this.showAsGrid = showAsGrid;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindAt((BaseRecyclerAdapter.BaseViewHolder) viewHolder, position);
        }
    }

    /**
     * Row or grid cell for one folder. A tap opens the folder after the ad callback, the more
     * button opens the set's menu dialog, and a long press starts multi-select editing.
     */
    private class FolderHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        LinearLayout rootLayout;
        ImageView coverView;
        TextView nameView;
        TextView countView;
        TextView pathView;
        TextView recentFlag;
        ImageView moreButton;
        private MediaSet mediaSet;

        public FolderHolder(View view) {
            super(view);
            rootLayout = itemView.findViewById(R.id.layout_folder_item_root);
            coverView = itemView.findViewById(R.id.video_folder_item_image);
            nameView = itemView.findViewById(R.id.video_folder_item_name);
            countView = itemView.findViewById(R.id.video_folder_item_count);
            pathView = itemView.findViewById(R.id.video_folder_item_path);
            recentFlag = itemView.findViewById(R.id.tv_recent_add_flag);

            moreButton = itemView.findViewById(R.id.video_folder_item_more);
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Every visibility and text is set again on each bind because holders are recycled. Grid
         * cells show the count in brackets, e.g. "(12)", plus a loaded image. List rows use the
         * plural string only above 1, so counts 0 and 1 both use the single-video string, and the
         * icon depends on the SD-card flag and whether the theme is light.
         */
        public void bind(MediaSet mediaSet, boolean isGrid) {
            this.mediaSet = mediaSet;
            nameView.setText(mediaSet.getName());
            moreButton.setVisibility(View.VISIBLE);
            pathView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            if (isGrid) {
                countView.setText("(" + mediaSet.getCount() + ")");
                ImageLoader.load(coverView, new ImageRequest(mediaSet).setPlaceholder(MediaSetUtil.getFrameIcon(false, false, mediaSet.getId() == -100)));
            } else {
                String countText = mediaSet.getCount() > 1 ? VideoFolderFragment2.this.getResources().getString(R.string.video_multi_videos, mediaSet.getCount()) :
                        VideoFolderFragment2.this.getResources().getString(R.string.video_single_video, mediaSet.getCount());
                countView.setText(countText);
                if (mediaSet.isSdCard()) {
                    ImageLoader.loadResource(coverView, ThemeManager.getInstance().getCurrentTheme().isLightTheme() ?R.drawable.vector_folder_sd_white: R.drawable.vector_folder_sd_);
                } else {
                    ImageLoader.loadResource(coverView, ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? R.drawable.vector_main_folder_white_ :R.drawable.vector_main_folder_theme);
                }
            }
            recentFlag.setVisibility(!mediaSet.isRecent() ? View.GONE : View.VISIBLE);
            ThemeManager.getInstance().applyTheme(itemView);
            // This comes after applyTheme, so the accent colour is the last colour applied to the
            // name when the mark-last-media setting is on and the folder is in mediaSets.
            if (VideoPreferences.getInstance().isMarkLastMedia() && ShareUtils.contains(mediaSets, mediaSet)) {
                nameView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
            }
        }

        @Override
        public void onClick(View view) {
            if (view == moreButton) {
                MediaSetMenuDialog.newInstance(mediaSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                // The folder screen opens only from this Runnable, which AdManager runs once its
                // interstitial step is done.
                AdManager.showFeatureInterstitialWithCallback(VideoFolderFragment2.this.activity, true, new Runnable() {
                    @Override
                    public void run() {
                        FolderVideoActivity.start(activity, mediaSet);
                    }
                });
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // For an ordinary folder, the play queue is switched to active and the set is added
            // before the edit screen opens, and true consumes the press. An id of -100 returns
            // false and leaves the press unhandled.
            if (mediaSet.getId() != -100) {
                PlayQueue.getInstance().setActive(true);
                PlayQueue.getInstance().addSet(mediaSet);
                AndroidUtil.start(activity, VideoFolderEditActivity.class);
                return true;
            }
            return false;
        }
    }

    protected void resetList() {
        reloadData();
    }

    /**
     * Keeps the user's place across the swap: the first visible position is read from the old
     * manager and the new one scrolls there with offset 0. On the first call from initViews there
     * is no old manager, so no scroll happens. It does nothing before initViews has set
     * recyclerView.
     */
    public void resetLayoutManager() {
        if (recyclerView != null) {
            LinearLayoutManager oldLayoutManager = gridLayoutManager;
            int firstVisible = RecyclerView.NO_POSITION;
            if (oldLayoutManager != null) {
                firstVisible = oldLayoutManager.findFirstVisibleItemPosition();
            }
            gridLayoutManager = new GridLayoutManager(activity, 1);
            folderAdapter.setGridMode(false);
            if (firstVisible != RecyclerView.NO_POSITION) {
                gridLayoutManager.scrollToPositionWithOffset(firstVisible, 0);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public void onRefresh() {
        // Only starts a scan; the spinner is switched off in onDataLoaded on the next load.
        MediaScanner.getInstance().startScan();
    }

    @Override
    public void onFastTouchEnd() {
        // Undoes onFastTouchStart so swipe refresh works again once the fast-scroll drag ends.
        refreshLayout.requestDisallowInterceptTouchEvent(false);
        refreshLayout.setEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_folder;
    }

    @Subscribe
    public void clickToRefresh(RefreshEvent refreshEvent) {
        // Skipped while refresh is disabled, i.e. during a fast-scroll drag. Otherwise the spinner
        // is shown first so the refresh looks user-started.
        if (refreshLayout.isEnabled()) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void reloadData() {
        // Clears the empty view before reloading so it does not show during the load. onDataLoaded
        // decides on it again afterwards.
        recyclerView.setEmptyView(null);
        super.reloadData();
    }

    @Override
    protected Object loadData(Object input) {
        List<MediaSet> folders;
        currentPath = VideoFolderHelper.getUsbPath(activity, true);
        List result = new ArrayList();
        boolean usbPathFound = !TextUtils.isEmpty(currentPath);
        hasPath = usbPathFound;
        // The USB entry is listed first while loading or once a device path is present
        if (mode == 1) {
            result.add(MediaSetUtil.createUsbSet(activity, currentPath));
            if (input == null) {
                mode = 2;
            }
        } else if (usbPathFound && mode != 3) {
            result.add(MediaSetUtil.createUsbSet(activity, currentPath));
            mode = 2;
        }
        // Folders are sorted in place before being appended, so the USB entry, if any, stays at
        // index 0 ahead of them.
        folders = MediaLibrary.queryMediaSets(MediaItem.TYPE_VIDEO, -6, true);
        mediaSets = MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, new MediaSet(-2), false);
        MediaLibrary.sortFolders(folders);
        result.addAll(folders);
        return result;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setOnFastTouchListener(this);
        itemDecoration = new SpacingItemDecoration(DensityUtil.dp2px(activity, 1.0f), 234157300);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFastScrollEnabled(activity instanceof MainActivity);
        // The adapter must exist before resetLayoutManager runs below, because that method calls
        // folderAdapter.setGridMode.
        folderAdapter = new FolderAdapter(layoutInflater);
        folderAdapter.setHasStableIds(true);
        recyclerView.setAdapter(folderAdapter);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(true);
        resetLayoutManager();
        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getResources().getString(R.string.no_video_file_tips_main));
        emptyViewHelper.setImageVisible(true);
        emptyViewHelper.setEmptyIcon(R.drawable.history_empty);
        // Paired with UsbMonitor.unregister in onDestroyView.
        UsbMonitor.register(this);
        // Only on a fresh start; after a restore the child fragment manager recreates TopFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.fl_top, new TopFragment(), TopFragment.class.getName()).commit();
        }
        // A pending scan request is consumed once: the refresh starts, the flag is cleared and the
        // scanner is told to force a refresh. Otherwise the first load goes through reLoad with a
        // synthetic event, so it still passes reLoad's isQueueChanged check.
        if (AppSettings.getInstance().isNeedScan()) {
            clickToRefresh(new RefreshEvent());
            AppSettings.getInstance().setNeedScan(false);
            MediaScanner.getInstance().setForceRefresh(true);
        } else {
            reLoad(QueueChangedEvent.create(1, QueueChangedEvent.ALL_SETS));
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Every ImageView tagged "folder_icon" gets the same drawable whatever the theme. True is
        // returned for any view with this tag, so the base class never handles it.
        if ("folder_icon".equals(tag)) {
            if ((view instanceof ImageView)) {
                ImageView imageView = (ImageView) view;
                theme.isLightTheme();
                imageView.setImageResource(R.drawable.vector_main_folder);
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected void onDataLoaded(Object input, Object folders) {
        // Ends a refresh started by onRefresh or clickToRefresh. When the USB entry is present,
        // the list is never empty, so the empty view stays hidden.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (folderAdapter != null) {
            folderAdapter.setItems((List) folders);
            if (folderAdapter.getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.hideEmpty();
            }
        }
    }

    @Override
    public void onUsbDetached() {
        currentPath = "";
        mode = 3;
        resetList();
        MediaScanner.getInstance().startScan();
        VideoPreferences.getInstance().setUsbUri("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 42 && intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Keep read/write access to the picked tree across restarts
                try {
                    ((BaseActivity) activity).grantUriPermission(((BaseActivity) activity).getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    ((BaseActivity) activity).getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The tree must end with the device folder name plus "%3A", the URL encoding of
                // ':'. For example, currentPath "/mnt/usb1" gives the suffix "usb1%3A", and an
                // empty path leaves only "%3A".
                String name = new File(currentPath).getName();
                String usablePathName = !TextUtils.isEmpty(name) ? (name + "%3A") : "%3A";
                String uriStr = uri.toString();
                // Only accept a tree that points at the root of the attached device
                if (uriStr.endsWith(usablePathName)) {
                    VideoPreferences.getInstance().setUsbUri(uri.toString());
                    ActivityUsbDevice.start(activity, UsbFile.create(currentPath, uriStr));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops USB callbacks once the views they update are gone.
        UsbMonitor.unregister(this);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebinding all rows reruns the theme-dependent icons and applyTheme in each holder's
        // bind.
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void reLoad(QueueChangedEvent queueChangedEvent) {
        // Events that report no change leave the list as it is.
        if (queueChangedEvent.isQueueChanged()) {
            resetList();
        }
    }

    @Override
    public void onFastTouchStart() {
        // Stops the swipe layout from taking the gesture while the fast scroller is dragged;
        // onFastTouchEnd restores it.
        refreshLayout.requestDisallowInterceptTouchEvent(true);
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onUsbAttached() {
        // Mode 1 shows the loading label and blocks clicks on the USB entry. reloadData(1)
        // passes a non-null argument, so loadData keeps mode at 1. The scan runs after a 2000
        // ms delay.
        mode = 1;
        reloadData(1);
        BackgroundExecutor.getExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaScanner.getInstance().startScan();
            }
        }, 2000L);
    }

    /**
     * Row for a first item with id -100. It has no long-press handler, so only taps and the more
     * button react.
     */
    private class TopFolderHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView nameView;
        private ImageView moreButton;
        private MediaSet mediaSet;

        public TopFolderHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.video_folder_top_image);
            nameView = view.findViewById(R.id.video_folder_top_item_name);
            moreButton = view.findViewById(R.id.video_folder_top_image_item_more);
            moreButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        /**
         * A stored tree URI opens the device directly with the set's path. Without one, the
         * permission dialog is shown instead.
         */
        private void openUsbDevice() {
            if (!TextUtils.isEmpty(VideoPreferences.getInstance().getUsbUri())) {
                ActivityUsbDevice.start(activity, UsbFile.create(mediaSet.getPath(), VideoPreferences.getInstance().getUsbUri()));
            } else {
                UsbPermissionDialog.newInstance().show(((BaseActivity) VideoFolderFragment2.this.activity).getSupportFragmentManager(), null);
            }
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            if (mediaSet.getId() == -100) {
                // While mode is 1 the label is replaced by the loading string; otherwise the set's
                // own label shows.
                nameView.setText(mode == 1 ? ((BaseActivity) activity).getResources().getString(R.string.usb_device_loading) : mediaSet.getLabel());
                ImageLoader.load(imageView, new ImageRequest(mediaSet).setPlaceholder(MediaSetUtil.getFrameIcon(false, false, mediaSet.getId() == -100)));
            }
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored while loading or after detach, and are throttled by ClickThrottle.
            // An accessible path is opened with the path as both arguments. Otherwise the stored
            // URI or the permission dialog is used.
            if (mode != 1 && mode != 3 && ClickThrottle.canClick()) {
                if (mediaSet.getId() == -100) {
                    if (PathUtil.isValidPath(currentPath)) {
                        ActivityUsbDevice.start(activity, UsbFile.create(mediaSet.getPath(), mediaSet.getPath()));
                    } else {
                        openUsbDevice();
                    }
                }
            }
        }
    }
}
