/*
 * Lists the media sets for one set id in a RecyclerView that switches between list and grid
 * layouts. initViews reads the id, builds the adapter, applies the saved view mode and calls
 * reloadData. loadData queries MediaLibrary, and onDataLoaded fills the adapter, the empty view
 * and the index bar. The scroll position is saved to ArgumentStore before a set is opened and
 * restored on resume and after each load. Library and queue events reload the list, and set-update
 * events switch its layout.
 */
package app.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexHelper;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import event.LibraryChangedEvent;
import app.ui.event.MediaSetUpdateEvent;

import app.drawable.MediaSetUtil;

import app.dialog2.MediaSetMenuDialog;

import data.MediaLibrary;

import app.bus.Subscribe;

import app.theme.Theme;
import app.theme.ThemeManager;

import event.QueueChangedEvent;

import util.ArgumentStore;
import util.ScreenUtils;
import util.ViewUtils;

import decoration.GridSpacingDecoration;

import widget.EmptyViewHelper;

import adapter.BaseRecyclerAdapter;

import image.ImageLoader;

import app.artwork.IconResources;

import app.player.common.AppSettings;

import java.util.List;

public class AlbumListFragment extends BaseFragment {

    private MusicRecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Which sets to list; it is -5 when no argument is given. -6 forces the list layout and gains
     * an extra hidden-folders row.
     */
    public int setId;

    private EmptyViewHelper emptyView;
    private RecyclerIndexHelper indexBar;
    /**
     * Created on the first switch to grid and reused afterwards. setLayoutType removes it before
     * adding it again, so it is never attached twice.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.LayoutManager layoutManager;

    public static AlbumListFragment newInstance(int setId) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putInt("setId", setId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only a LinearLayoutManager can restore; GridLayoutManager extends it, so grid mode restores
     * too. Nothing happens until both the position and the offset have been stored.
     */
    private void restoreScrollPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Object lastPos = ArgumentStore.get("FragmentAlbum_lastPosition", true);
        Object lastOffset = ArgumentStore.get("FragmentAlbum_lastOffset", true);

        if (lastPos != null && lastOffset != null) {
            int pos = (int) lastPos;
            int offset = (int) lastOffset;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(pos, offset);
            }
        }
    }

    /**
     * Records the adapter position and top pixel offset of the first laid-out child. For example,
     * position 12 with top -40 later restores the list 40 px into item 12. An empty list, or one
     * scrolled exactly to the top, stores nothing and leaves earlier values as they were.
     */
    private void saveScrollPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        if (view == null) {
            return;
        }
        int offset = view.getTop();
        int pos = layoutManager.getPosition(view);
        if (offset == 0 && pos == 0) {
            return;
        }
        ArgumentStore.put("FragmentAlbum_lastOffset", offset);
        ArgumentStore.put("FragmentAlbum_lastPosition", pos);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle bundle) {

        // With no arguments, or no "setId" key, the id falls back to -5.
        Bundle args = getArguments();
        if (args != null) {
            setId = args.getInt("setId", -5);
        } else {
            setId = -5;
        }
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter has to exist before setLayoutType runs, because setLayoutType calls
        // adapter.setGridMode. Set -6 is always shown as a list (mode 0); other sets use their
        // saved view mode.
        adapter = new AlbumAdapter(inflater);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // 设置布局模式
        setLayoutType(setId == -6?0:AppSettings.getInstance().getViewMode(setId));

        // When the list is empty, the empty view shows a rescan button that opens
        // ScanMusicActivity.
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyIcon(R.drawable.vector_no_music);
        emptyView.setTextVisible(true);
        emptyView.setButtonVisible(true);
        emptyView.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
        emptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.start(activity, ScanMusicActivity.class);
            }
        });

        indexBar = new RecyclerIndexHelper(recyclerView, (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index));
        reloadData();
    }

    @Override
    protected List loadData(Object extraData) {
        return MediaLibrary.queryMediaSets(0, setId, true);
    }

    @Override
    protected void onDataLoaded(Object extraData, Object result) {
        if (adapter != null) {
            List<MediaSet> list = (List<MediaSet>) result;
            // For -6, a synthetic MediaSet with id -17 is appended to the loaded list when the
            // show_hidden_folders setting (default true) is on. bind and onClick give that id its
            // own handling.
            if (setId == -6) {
                if (AppSettings.getInstance().getBoolean("show_hidden_folders", true)) {
                    MediaSet mediaSet = new MediaSet(-17);
                    mediaSet.setName(((BaseActivity) activity).getString(R.string.hidden_folders));
                    list.add(mediaSet);
                }
            }
            adapter.setItems(list);
            // The empty check uses the adapter's count, so the appended hidden-folders row on its
            // own keeps the empty view hidden.
            if (adapter.getDataCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.hideEmpty();
            }
            indexBar.setData(setId, list);
        }
        // Runs even when the adapter is null.
        restoreScrollPosition();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The grid span follows orientation, 3 columns in landscape and 2 in portrait, the same
        // values setLayoutType uses.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int spanCount;
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            if (ScreenUtils.isLandscape(activity)) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
            gridLayoutManager.setSpanCount(spanCount);
        }

        // 设置布局模式
        int type = setId == -6?0:AppSettings.getInstance().getViewMode(setId);
        // Rebuilds the layout only when the stored mode and the current manager disagree. Mode 1
        // means grid, so mode 1 with a linear manager, or mode 0 with a grid manager, triggers
        // setLayoutType.
        if ((type == 1) != (manager instanceof GridLayoutManager)) {
            setLayoutType(type);
        }
    }

    @Override
    public void onCustomEvent(Object eventData) {
        super.onCustomEvent(eventData);
        if (eventData instanceof LibraryChangedEvent) {
            reloadData();
        } else if (eventData instanceof MediaSetUpdateEvent) {
            // A layout change applies only when the event names this fragment's setId.
            if (setId == ((MediaSetUpdateEvent) eventData).getSetId()) {
                setLayoutType(((MediaSetUpdateEvent) eventData).getLayoutType());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the index helper before the view hierarchy is torn down.
        indexBar.release();
        super.onDestroyView();
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            // Rebinding every row lets onBindHolder apply the new theme to each item view.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Type 1 means grid; any other value gives a vertical list. Nothing happens before initViews
     * has found the RecyclerView. A fresh layout manager is built on each call and installed last,
     * after the adapter's grid flag is set, so rows laid out by the new manager get the matching
     * item layout.
     */
    public void setLayoutType(int type) {
        if (recyclerView != null) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            if (type == 1) {
                if (itemDecoration == null) {
                    itemDecoration = new GridSpacingDecoration(4);
                }
                recyclerView.addItemDecoration(itemDecoration);
                int spanCount;
                if (ScreenUtils.isLandscape(activity)){
                    spanCount = 3;
                }else {
                    spanCount = 2;
                }
                layoutManager = new GridLayoutManager(activity, spanCount);
                adapter.setGridMode(true);
            } else {
                layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Holds the sets and the flag choosing between two item layouts. items stays null until
     * setItems is called, and getDataCount reports 0 until then.
     */
    private class AlbumAdapter extends BaseRecyclerAdapter {

        private List items;
        private LayoutInflater inflater;
        private boolean gridMode;

        AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((AlbumViewHolder) holder).bind((MediaSet) items.get(position));
        }

        /**
         * Each row's position doubles as its item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Grid mode reports view type 2; list mode uses the base adapter's type.
            return gridMode ? 2 : super.getItemViewType(position);
        }

        @Override
        public AlbumViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            int id = gridMode ? R.layout.fragment_album_grid_item: R.layout.fragment_album_list_item;
            return new AlbumViewHolder(inflater.inflate(id, parent, false));
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Does not notify the adapter itself; setLayoutType follows it by installing a new layout
         * manager.
         */
        void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }
    }

    /**
     * One row or grid cell. The same listener handles clicks on the whole item and on its menu
     * icon.
     */
    private class AlbumViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {

        MediaSet mediaSet;
        ImageView coverView, menuView;
        TextView titleView, artistView, countView;

        AlbumViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.music_item_album);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            countView = (TextView) itemView.findViewById(R.id.music_item_count);

            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            ImageLoader.load(coverView, mediaSet, IconResources.getListIcon(mediaSet.getId()));
            // The -17 entry appended in onDataLoaded shows no artist line and no menu.
            boolean isHideMediaSet = mediaSet.getId() == -17;
            ViewUtils.setHidden(artistView, isHideMediaSet);
            ViewUtils.setHidden(menuView, isHideMediaSet);
            // The null check allows an item layout without a count view; when one is present, it
            // is hidden.
            if (countView != null) {
                countView.setVisibility(View.GONE);
            }
            // -6 sets display their label instead of their name.
            if (mediaSet.getId() == -6) {
                titleView.setText(mediaSet.getLabel());
            } else {
                titleView.setText(mediaSet.getName());
            }
            artistView.setText(MediaSetUtil.getSetTitle(mediaSet));
        }

        @Override
        public void onClick(View view) {
            if (view == menuView) {
                MediaSetMenuDialog.newInstance(mediaSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            } else {
                // The scroll position is saved before leaving so onResume can restore it. Then -17
                // opens the hidden-folders screen, -6 the playlist screen and any other id the
                // album screen.
                saveScrollPosition();
                if (mediaSet.getId() == -17) {
                    ActivityHiddenFolders.open(activity);
                } else if (mediaSet.getId() == -6) {
                    ActivityPlaylistMusic.start(activity, mediaSet);
                } else {
                    ActivityAlbumMusic.start(activity, mediaSet);
                }
            }
        }
    }
}
