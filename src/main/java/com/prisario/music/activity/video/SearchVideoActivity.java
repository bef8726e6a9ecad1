/*
 * Provides a search screen over the user's video items. A load fills allItems, and each query
 * change filters them into filteredItems by a case-insensitive substring match on the title; the
 * inner adapter renders that list. The history container is shown while the query is empty and the
 * result container while it is not. onDataLoaded applies the current keyword again, so a reload
 * keeps the filter. Bus events reload the data or switch between the two player control
 * containers. The view holders bind one of three row layouts chosen by a stored display style,
 * highlight the keyword in names, and record the keyword in search history when clicked.
 */
package com.prisario.music.activity.video;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;
import app.player.common.VideoPlayHelper;
import app.player.common.VideoPreferences;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.entity.SearchInfo;
import com.prisario.mediaplayer.view.SearchView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import event.SearchInfoEvent;

import app.drawable.MediaSetUtil;
import app.drawable.LocateManager;
import app.drawable.SearchHistory;
import app.drawable.ShareUtils;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import app.bus.Subscribe;

import event.QueueChangedEvent;
import event.SubtitleChangeEvent;

import util.ListUtil;
import util.ScreenUtils;
import util.DensityUtil;
import util.ColorUtil;
import util.ViewUtils;
import util.KeyboardUtil;
import util.DateUtil;

import display.MediaDisplayEvent;

import data.MediaLibrary;

import java.util.ArrayList;
import java.util.List;

import app.main.MainControlFragment;

import ui.video.SearchTagFragment;
import ui.video.VideoToAudioFragment;

import image.ImageLoader;
import image.ImageRequest;

import player2.PlayerManager;

import widget.EmptyViewHelper;

import app.player.PlayerController;

import base.MediaItemMenuDialog;

public class SearchVideoActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private SearchView searchView;
    private MusicRecyclerView recyclerView;
    private VideoListAdapter adapter;
    private EmptyViewHelper emptyHelper;

    /**
     * Holds the items of allItems whose title contains searchKeyword. After the first query change
     * the adapter points at this list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList filteredItems = new ArrayList();
    /**
     * Full result of the last load. The adapter is bound to it in bindView until the first query
     * change moves the adapter to filteredItems.
     */
    private final ArrayList allItems = new ArrayList();
    private MediaSet mediaSet;
    /**
     * Lowercased query text. It is null before the first change and empty after the query is
     * cleared, and either means no active search. The same value is highlighted in names and added
     * to search history on click.
     */
    private String searchKeyword;

    /**
     * Type 0 gives a grid with 3 columns on a tablet or in landscape, and 2 otherwise; any other
     * type gives one column. For example, a portrait phone with type 0 gets 2 columns, and
     * rotating it to landscape gives 3. The adapter's view type is updated before the new manager
     * is set, so rows laid out afterwards are created with the matching layout.
     */
    public void updateLayoutManager(int type, Configuration config) {
        // Runs from bindView after the recycler is assigned and again on each configuration
        // change.
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager;
            if (type == 0) { // 九宫格
                int columns = (ScreenUtils.isTablet(this) || config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
                layoutManager = new GridLayoutManager(this, columns);
            } else { // 列表
                layoutManager = new GridLayoutManager(this, 1);
            }
            adapter.setViewType(type);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (TextUtils.isEmpty(newText)) {
            findViewById(R.id.fl_history).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_search).setVisibility(View.GONE);
            searchKeyword = "";
            filteredItems.clear();
        } else {
            findViewById(R.id.fl_history).setVisibility(View.GONE);
            findViewById(R.id.fl_search).setVisibility(View.VISIBLE);

            searchKeyword = newText.toLowerCase();

            filteredItems.clear();
            for (MediaItem mediaItem : (ArrayList<MediaItem>) allItems) {
                // This is a substring test on the lowercased title, so the keyword may appear
                // anywhere in it.
                if (mediaItem.getTitle().toLowerCase().contains(searchKeyword))
                    filteredItems.add(mediaItem);
            }
        }
        // The empty state follows the filtered count. With an empty query the filter is cleared,
        // so the empty state is set even though the result container is hidden.
        if (ListUtil.size(this.filteredItems) > 0) {
            emptyHelper.hideEmpty();
        } else {
            emptyHelper.showEmpty();
        }
        if (adapter != null) {
            // setItems notifies the adapter, so the list redraws on every keystroke.
            adapter.setItems(filteredItems);
        }
        return false;
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        switch (mediaDisplayEvent.getDisplay().getState()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent queueChangedEvent) {
        if(queueChangedEvent.isQueueChanged()){
            loadData();
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(SubtitleChangeEvent subtitleChangeEvent) {
        loadData();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtil.hide(searchView.getEditText(), this);
        return false;
    }

    @Override
    protected void bindView(final View view, Bundle savedInstanceState) {
        CustomToolbarLayout customToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup(this, null, R.drawable.vector_menu_back, v -> onBackPressed());

        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.getEditText().setHint(R.string.scan_keyword);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customToolbarLayout.getToolbar().addView(searchView, layoutParams);
        KeyboardUtil.hide(this.searchView.getEditText(), this);

        this.recyclerView = findViewById(R.id.recyclerview);
        this.emptyHelper = new EmptyViewHelper(recyclerView, findViewById(R.id.layout_list_empty));
        this.emptyHelper.setEmptyIcon(R.drawable.history_empty);
        emptyHelper.setEmptyEnabled(true);
        this.emptyHelper.setEmptyText(getResources().getString(R.string.no_search_result_tips));
        adapter = new VideoListAdapter(LayoutInflater.from(this));
        // The list is still empty here; onDataLoaded fills it in place.
        adapter.setItems(allItems);
        updateLayoutManager(VideoPreferences.getInstance().getVideoDisplayStyle(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);

        // Fragments are added only on first creation. After a recreation the fragment manager
        // restores them, so they are not replaced by new instances.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_history, SearchTagFragment.newInstance(), SearchTagFragment.class.getSimpleName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_list_search;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        mediaSet = MediaSetUtil.createSongsSet(this, 1);
        return super.interceptBeforeSetContentView(bundle);
    }

    @Override
    protected void loadData() {
        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
        }
        super.loadData();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object index) {
        return MediaLibrary.queryItems(1, mediaSet, true);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hide(searchView.getEditText(), this);
        AndroidUtil.end(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutManager(VideoPreferences.getInstance().getVideoDisplayStyle(), getResources().getConfiguration());
    }

    @Override
    protected void onContentViewReady() {
        super.onContentViewReady();
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof SearchInfoEvent) {
            SearchInfo searchInfo = ((SearchInfoEvent) event).getSearchInfo();
            searchView.getEditText().setText(searchInfo.getName());
            searchView.getEditText().setSelection(searchInfo.getName().length());
        }
        super.onCustomEvent(event);
    }

    @Override
    protected void onDataLoaded(Object index, Object bean) {

        boolean searchVisible = !TextUtils.isEmpty(searchKeyword);
        findViewById(R.id.fl_history).setVisibility(searchVisible ? View.GONE : View.VISIBLE);
        findViewById(R.id.fl_search).setVisibility(searchVisible ? View.VISIBLE : View.GONE);

        List list = (List) bean;
        allItems.clear();
        allItems.addAll(list);
        if (searchVisible){
            onQueryTextChange(searchKeyword);
        }
    }

    @Override
    protected void onDestroy() {
        SearchHistory.getInstance().release();
        LocateManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Every row uses the single viewType field as its view type, so changing the style changes the
     * layout of the whole list.
     */
    private class VideoListAdapter extends RecyclerView.Adapter {

        private List items;
        private int viewType;
        private LayoutInflater inflater;

        VideoListAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        public void setItems(List list) {
            this.items = list;
            notifyDataSetChanged();
        }

        public void setViewType(int i) {
            this.viewType = i;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the grid item, 1 the list item, and any other value the full-name
            // item.
            if (viewType == 0) {
                return new GridViewHolder(inflater.inflate(R.layout.layout_video_list_item_grid, parent, false));
            } else if (viewType == 1) {
                return new ListViewHolder(inflater.inflate(R.layout.layout_video_list_item_list, parent, false));
            } else {
                return new FullNameViewHolder(inflater.inflate(R.layout.layout_video_list_item_full_name, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return this.viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast requires the bound list to hold MediaItem objects.
            MediaItem videoItem = (MediaItem) items.get(position);
            ((BaseVideoViewHolder) holder).bindItem(videoItem);
        }

        @Override
        public int getItemCount() {
            // Returns 0 before setItems is first called.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.size() == 0 ? position : super.getItemId(position);
        }

    }

    /**
     * Both the more button and the whole row send clicks to the same onClick, which tells them
     * apart by view id.
     */
    private abstract class BaseVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MediaItem mediaItem;
        TextView nameText;
        TextView durationText;
        ImageView moreButton;
        TextView newFlagText;

        /**
         * An empty title shows the unknown text. Otherwise the display name is shown with the
         * keyword highlighted in the theme's accent color. A duration of zero or less also shows
         * the unknown text.
         */
        void bindItem(MediaItem mediaItem) {
            this.mediaItem = mediaItem;

            if (TextUtils.isEmpty(mediaItem.getTitle())) {
                nameText.setText(getString(R.string.text_unknown));
            }else {
                nameText.setText(ShareUtils.highlight(MediaItemUtils.getDisplayName(mediaItem), searchKeyword, ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
            }

            if (mediaItem.getDuration() <= 0) {
                durationText.setText(getString(R.string.text_unknown));
            }else {
                durationText.setText(TimeFormatter.formatDuration(mediaItem.getDuration()));
            }


            newFlagText.setVisibility(MediaItemUtils.isRecentlyAdded(mediaItem) ? View.VISIBLE : View.GONE);

            ThemeManager.getInstance().applyTheme(itemView);
        }

        BaseVideoViewHolder(View view) {
            super(view);
            moreButton = view.findViewById(R.id.image_more);
            nameText = view.findViewById(R.id.tv_video_name);
            durationText = view.findViewById(R.id.tv_video_time);
            newFlagText = view.findViewById(R.id.tv_recent_add_flag);
            moreButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The more button adds the keyword to history without saving it, then opens the item
            // menu dialog. A row tap adds and saves the keyword, sets the player playlist with
            // position 0, and starts playback of this item.
            if (v.getId() == R.id.image_more) {
                SearchHistory.getInstance().add(searchKeyword);
                MediaSet set = new MediaSet(-15);
                MediaItemMenuDialog.newInstance(set, mediaItem, MediaItemUtils.createPlayList(mediaItem)).show(getSupportFragmentManager(), null);
                if (searchView.getEditText() != null) {
                    KeyboardUtil.hide(searchView.getEditText(), SearchVideoActivity.this);
                }
            } else {
                SearchHistory.getInstance().add(searchKeyword);
                SearchHistory.getInstance().save();
                PlayerController.getInstance().setPlaylist(MediaItemUtils.createPlayList(null, mediaItem), 0);
                VideoPlayHelper.playVideoItem(SearchVideoActivity.this, MediaItemUtils.createPlayList(mediaItem), mediaItem);
            }
        }
    }

    /**
     * Implements ThemeTagListener so that applyTheme sends this row's tags to interpretTag.
     */
    private class GridViewHolder extends BaseVideoViewHolder implements ThemeTagListener {

        TextView sizeText;
        ImageView moreButton2;
        ImageView thumbImage;
        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        GridViewHolder(View view) {
            super(view);
            sizeText = view.findViewById(R.id.tv_video_size);
            moreButton2 = view.findViewById(R.id.image_more);
            thumbImage = (ImageView) view.findViewById(R.id.image_video_frame);
            progressBar = view.findViewById(R.id.progressbar);
            percentText = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bindItem(MediaItem mediaItem) {
            super.bindItem(mediaItem);
            this.mediaItem = mediaItem;

            if (mediaItem.getSize() <= 0) {
                sizeText.setText(getString(R.string.text_unknown));
            }else {
                sizeText.setText(TimeFormatter.formatSize(mediaItem.getSize()));
            }


            // Progress appears only when the duration and play position are both positive and the
            // resume-status preference is on. For example, position 30000 with duration 120000
            // gives 30000*100/120000 = 25, which shows "25%". Otherwise the layout is made
            // invisible and keeps its space.
            if (mediaItem.getDuration() > 0 && mediaItem.getPlayPosition() > 0 && VideoPreferences.getInstance().isResumeStatusOpen()) {
                int percent = mediaItem.getPlayPosition();

                percentLayout.setVisibility(View.VISIBLE);
                int percentAll = (int) (percent * 100 / mediaItem.getDuration());
                progressBar.setProgress(percentAll);
                percentText.setText(percentAll + "%");

            } else
                percentLayout.setVisibility(View.INVISIBLE);

            ImageLoader.load(thumbImage, new ImageRequest(mediaItem).setPlaceholder(MediaSetUtil.getFolderIcon(false, false)));

            ThemeManager.getInstance().applyTheme(itemView, this);
        }

        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            if ("videoCheckBox".equals(tag)) {
                ShareUtils.tintCheckBox(theme, tag, view);
                return true;
            } else if ("gridItemBackground".equals(tag)) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(DensityUtil.dp2px(SearchVideoActivity.this, 8f));
                gradientDrawable.setStroke(DensityUtil.dp2px(SearchVideoActivity.this, 1f), theme.isLightTheme() ? 0x1A000000 : 0x0DFFFFFF);
                view.setBackground(gradientDrawable);
                return true;
            } else if ("ripple".equals(tag)) {
                ViewUtils.setBackground(view, ColorUtil.createRipple(0, theme.getAccentColor()));
                return true;
            }
            return false;
        }
    }

    private class FullNameViewHolder extends BaseVideoViewHolder {

        ProgressBar progressBar;
        TextView percentText;
        LinearLayout percentLayout;

        @Override
        void bindItem(MediaItem mediaItem) {
            if (mediaItem.getDuration() > 0 && mediaItem.getPlayPosition() > 0 && VideoPreferences.getInstance().isResumeStatusOpen()) {
                int percent = mediaItem.getPlayPosition();

                percentLayout.setVisibility(View.VISIBLE);
                int percentAll = (int) (percent * 100 / mediaItem.getDuration());
                progressBar.setProgress(percentAll);
                percentText.setText(percentAll + "%");

            } else
                percentLayout.setVisibility(View.GONE);
            super.bindItem(mediaItem);
        }

        FullNameViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressbar);
            percentText = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }
    }

    private class ListViewHolder extends BaseVideoViewHolder {

        TextView dateText;
        TextView sizeText;
        ImageView moreButton3;
        ImageView thumbImage;
        ProgressBar progressBar;

        ListViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_video_date);
            sizeText = view.findViewById(R.id.tv_video_size);
            moreButton3 = view.findViewById(R.id.image_more);
            thumbImage = view.findViewById(R.id.image_video_frame);
            progressBar = view.findViewById(R.id.progressbar);
        }

        @Override
        public void bindItem(MediaItem mediaItem) {
            super.bindItem(mediaItem);

            if (mediaItem.getSize() <= 0) {
                sizeText.setText(getString(R.string.text_unknown));
            }else {
                sizeText.setText(TimeFormatter.formatSize(mediaItem.getSize()));
            }


            if (mediaItem.getDate() <= 0) {
                dateText.setText(getString(R.string.text_unknown));
            }else {
                dateText.setText(DateUtil.format(mediaItem.getDate(), "yyyy-MM-dd"));
            }



            if (mediaItem.getDuration() > 0 && mediaItem.getPlayPosition() > 0 && VideoPreferences.getInstance().isResumeStatusOpen()) {
                int percent1 = mediaItem.getPlayPosition();
                int percentAll = (int) (percent1 * 100 / mediaItem.getDuration());
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percentAll);
            } else
                progressBar.setVisibility(View.GONE);


            ImageLoader.load(thumbImage, new ImageRequest(mediaItem).setPlaceholder(MediaSetUtil.getFolderIcon(false, false)));
            ThemeManager.getInstance().applyTheme(itemView);
        }
    }
}
