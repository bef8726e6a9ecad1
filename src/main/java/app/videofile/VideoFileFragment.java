/*
 * Browses a storage directory tree of media. The root node comes from the fragment arguments; the
 * current directory's children fill the main list and its subdirectories fill the horizontal
 * strip. Navigation uses two nodes: pendingRoot is where the user asked to go and displayedRoot is
 * what the list shows. Clicks and back set pendingRoot and call reloadData, loadData fills the
 * pending node through DirectoryLoader, and onDataLoaded shows it only if it is still pending.
 * Each node keeps its own scroll position, saved on leaving and restored on return.
 */
package app.videofile;

import app.bus.Subscribe;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog2.MediaItemDialog;
import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.player.common.VideoPlayHelper;

import base.MediaItemMenuDialog;
import base.VideoInfoMenuDialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomSwipeRefreshLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.recycle.fastscroll.FastScrollRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.lb.library.storage.StorageHelper;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import event.QueueChangedEvent;
import event.SubtitleChangeEvent;

import app.filetree.DirectoryNode;
import app.filetree.FileNode;
import app.filetree.VideoItemNode;

import widget.EmptyViewHelper;

import java.util.List;

import subtitle.SubtitlePositionEvent;

import com.prisario.music.util.BrowserListener;

public class VideoFileFragment extends BaseFragment implements FileItemClickListener, SwipeRefreshLayout.OnRefreshListener, BrowserListener, FastScrollRecyclerView.OnFastTouchListener {
    private CustomSwipeRefreshLayout refreshLayout;
    /**
     * Set by onRefresh and cleared in onDataLoaded, which ends the spinner on the next load
     * whether or not that result is shown.
     */
    private boolean refreshPending = false;
    /**
     * The node whose children are on screen; it changes only in initViews and onDataLoaded, and
     * its scroll state is saved just before.
     */
    private DirectoryNode displayedRoot;
    private RecyclerView directoryRecyclerView;
    private DirectoryIndexAdapter directoryAdapter;
    private View divider;

    private MusicRecyclerView recyclerView;
    private VideoFileAdapter fileAdapter;
    private EmptyViewHelper emptyViewHelper;

    /**
     * Guards pendingRoot, which loadData reads and click, back and load handlers write.
     */
    private final Object lock = new Object();
    /**
     * Target of the latest navigation; it may differ from displayedRoot while a load is running.
     */
    private DirectoryNode pendingRoot;
    /**
     * With 0 the root is titled with the storage string. Any value above 0 titles it with rootPath
     * and, when rootPath is empty, shows the not_sdcard hint. A value of 2 makes a video's more
     * button open VideoInfoMenuDialog.
     */
    private int storageType = 0;
    private String rootPath;
    private String rootUri;

    public static VideoFileFragment newInstance(int storageType,String rootPath){
        VideoFileFragment videoFileFragment = new VideoFileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("storageType", storageType);
        bundle.putString("rootpath",rootPath);
        // An empty rootUri makes createRootItem use rootPath as the node's path.
        bundle.putString("rootUri","");
        videoFileFragment.setArguments(bundle);
        return videoFileFragment;
    }
    public static VideoFileFragment newInstanceWithUri(int storageType,String rootPath,String rootUri){
        VideoFileFragment videoFileFragment = new VideoFileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("storageType", storageType);
        bundle.putString("rootpath",rootPath);
        bundle.putString("rootUri",rootUri);
        videoFileFragment.setArguments(bundle);
        return videoFileFragment;
    }

    /**
     * Must run after emptyViewHelper exists, since an empty root path with storageType above 0
     * sets the empty hint. With newInstanceWithUri(1, p, u), p and u non-empty, the root's path is
     * u and its title p; with newInstance(0, p), the path is p and the title is the storage
     * string.
     */
    private DirectoryNode createRootItem() {
        storageType=0;
        if(getArguments()!=null){
            storageType = getArguments().getInt("storageType");
            rootPath = getArguments().getString("rootpath","");
            rootUri=getArguments().getString("rootUri","");
        }
        DirectoryNode root = new DirectoryNode(null);
        if(TextUtils.isEmpty(rootPath)){
            root.setPath("");
            // no root path for a non-default storage: show the "no card" hint
            if(storageType>0){
                emptyViewHelper.setEmptyText(((BaseActivity) activity).getString(R.string.not_sdcard));
                emptyViewHelper.setEmptyIcon(0);
                emptyViewHelper.setEmptyEnabled(true);
            }
        }else{
            root.setPath(TextUtils.isEmpty(rootUri)?rootPath:rootUri);
        }
        root.setTitle(storageType>0?rootPath:((BaseActivity) activity).getString(R.string.storage));
        return root;
    }

    /**
     * Called after the new list is set, so it restores displayedRoot's own saved state. Example:
     * with a saved position of 12 and offset -30, and the list now topped at item 0, it scrolls to
     * item 12 with its top 30 pixels above the edge. If the top item is already 12, nothing moves,
     * even when the offset differs.
     */
    private void restoreScrollPosition() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topChild = manager.getChildAt(0);
        int position = topChild != null ? manager.getPosition(topChild) : 0;
        int last=displayedRoot.getScrollPosition();
        if (position != last) {
            manager.scrollToPositionWithOffset(displayedRoot.getScrollPosition(), displayedRoot.getScrollOffset());
        }
    }

    /**
     * Records the first visible child's adapter position and top edge into displayedRoot; an empty
     * list stores 0 and 0.
     */
    private void saveScrollPosition() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topChild = manager.getChildAt(0);
        int position = 0;
        int top = 0;
        if (topChild != null) {
            position = manager.getPosition(topChild);
            top = topChild.getTop();
        }
        displayedRoot.setScrollPosition(position);
        displayedRoot.setScrollOffset(top);
    }

    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.measure(0, 0);
                // The flag makes onDataLoaded stop the spinner; without it the refresh indicator
                // would keep spinning.
                refreshPending = true;
                reloadData();
            }
        }, 1200);
    }

    @Override
    public void onFastTouchStart() {
        if (refreshLayout != null) {
            // While the fast-scroll thumb is held, the refresh layout neither intercepts touches
            // nor is enabled, so dragging the thumb scrolls the list instead of starting a
            // refresh; onFastTouchEnd undoes both.
            refreshLayout.requestDisallowInterceptTouchEvent(true);
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onFastTouchEnd() {
        if (refreshLayout != null) {
            refreshLayout.requestDisallowInterceptTouchEvent(false);
            refreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onStorageChanged() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_file;
    }

    @Override
    public void onItemClick(FileNode fileNode, View v) {
        if (fileNode.isDirectory()) {
            // A tap on the directory already pending does nothing. Tapping the displayed directory
            // while another load is pending resets pendingRoot without a reload, so that load's
            // result no longer matches and is dropped.
            if (fileNode != getPendingRoot()) {
                setPendingRoot((DirectoryNode) fileNode);
                if (fileNode != displayedRoot) {
                    reloadData();
                }
            }
        } else {
            VideoItemNode videoItemNode = (VideoItemNode) fileNode;
            MediaItem mediaItem = videoItemNode.getMediaItem();
            // The play queue is the parent directory's items for this media item, so a file node
            // needs a parent.
            List<MediaItem> playQueue = fileNode.getParent().getItemsOf(mediaItem);
            if (v.getId() == R.id.file_item_more) {
                MediaSet set = videoItemNode.getMediaSet();
                DialogFragment fragment;

                // From the more button, videos open VideoInfoMenuDialog when storageType is 2 and
                // MediaItemMenuDialog with the queue otherwise; non-video items open
                // MediaItemDialog.
                if(mediaItem.isVideo()){
                    if(storageType==2){
                        fragment=VideoInfoMenuDialog.newInstance(mediaItem);
                    }else{
                        fragment=MediaItemMenuDialog.newInstance(set,mediaItem,playQueue);
                    }
                }else{
                    fragment=MediaItemDialog.newInstance(mediaItem,set);
                }
                fragment.show(((BaseActivity) activity).getSupportFragmentManager(),null);
            } else if (mediaItem.isAudio()) {
                PlayerController.getInstance().setPlaylistFrom(playQueue, mediaItem, true);
            } else {
                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(null, mediaItem));
                VideoPlayHelper.playVideoItem(activity,playQueue,mediaItem);
            }
        }
    }

    @Override
    protected void reloadData() {
        // The empty view is detached before each load; onDataLoaded shows or hides the empty hint
        // once the result arrives.
        recyclerView.setEmptyView(null);
        super.reloadData();
    }

    @Override
    protected Object loadData(Object params) {
        // Loads whichever root is pending when this runs, filling that node in place. It returns
        // the same instance so onDataLoaded can compare by identity.
        DirectoryNode root = getPendingRoot();
        DirectoryLoader.loadDirectory(activity, root);
        return root;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        refreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setFastScrollEnabled(true);

        refreshLayout.setScrollTarget(recyclerView);
        recyclerView.setOnFastTouchListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        fileAdapter = new VideoFileAdapter(activity, inflater);
        fileAdapter.setListener(this);
        recyclerView.setAdapter(fileAdapter);

        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyIcon(R.drawable.history_empty);
        emptyViewHelper.setEmptyEnabled(true);
        emptyViewHelper.setEmptyText(((BaseActivity) activity).getString(R.string.no_media_file_tips));
        divider = view.findViewById(R.id.file_divider);
        directoryRecyclerView = (RecyclerView) view.findViewById(R.id.file_directory_recycler);
        directoryRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        directoryAdapter = new DirectoryIndexAdapter(inflater);
        directoryAdapter.setListener(this);
        directoryRecyclerView.setAdapter(directoryAdapter);

        // The root is built only after the adapters and emptyViewHelper exist, then themed and
        // loaded. The storage listener, registered last, is removed in onDestroyView.
        setPendingRoot(displayedRoot = createRootItem());
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        reloadData();
        StorageHelper.addListener(this);
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        if (refreshPending) {
            refreshLayout.setRefreshing(false);
            refreshPending = false;
        }
        DirectoryNode received = (DirectoryNode) result;
        // Identity check: a result for a node the user has since left is ignored, leaving the list
        // and displayedRoot unchanged.
        if (getPendingRoot() == received) {
            // Saving must come before the reassignment so the outgoing node keeps its scroll
            // state; restoring after setItems uses the incoming node's state.
            saveScrollPosition();
            displayedRoot = received;

            fileAdapter.setItems(received.getChildren());
            restoreScrollPosition();
            directoryAdapter.setItems(displayedRoot.getSubDirectories());
            if (fileAdapter.getItemCount() > 0) {
                emptyViewHelper.hideEmpty();
            } else {
                emptyViewHelper.showEmpty();
                // With no root path on a storage type above 0, an empty result also hides the
                // directory strip and its divider.
                if(TextUtils.isEmpty(rootPath)&&storageType>0){
                    directoryRecyclerView.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back climbs one level by making the parent pending; at a node without a parent it falls
        // back to the base class.
        if (null != displayedRoot && displayedRoot.getParent() != null) {
            setPendingRoot(displayedRoot.getParent());
            reloadData();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        StorageHelper.removeListener(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent event) {
        // The cache is cleared on every queue event, but a reload follows only when the queue
        // changed and the change type is not -2.
        DirectoryLoader.clearCache();
        if (event.isQueueChanged() && event.getChangeType() != -2) {
            reloadData();
        }
    }

    @Subscribe
    public void onSubtitlePositionChanged(SubtitlePositionEvent event) {
        MediaItem subtitlePositionMediaItem = event.getMediaItem();
        // Copies subtitle data onto each item in the displayed directory's list for this media
        // item that equals the event's item; no reload happens.
        List<MediaItem> mediaList = displayedRoot.getItemsOf(subtitlePositionMediaItem);
        if (null != subtitlePositionMediaItem && mediaList != null) {
            for (MediaItem mediaItem : mediaList) {
                if (subtitlePositionMediaItem.equals(mediaItem)) {
                    mediaItem.copySubtitleFrom(subtitlePositionMediaItem);
                }
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebinding both lists makes each holder's bind reapply the theme; the null checks cover
        // calls made before initViews has created the adapters.
        if (directoryAdapter != null) {
            directoryAdapter.notifyDataSetChanged();
        }
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent event) {
        // The cache is cleared before reloadData, so the reload starts from a cleared cache.
        DirectoryLoader.clearCache();
        reloadData();
    }

    public DirectoryNode getPendingRoot() {
        synchronized (lock) {
            return pendingRoot;
        }
    }

    public void setPendingRoot(DirectoryNode root) {
        synchronized (lock) {
            pendingRoot = root;
        }
    }
}
