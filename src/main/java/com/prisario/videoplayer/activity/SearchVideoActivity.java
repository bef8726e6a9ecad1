/*
 * Searches all videos by name. onVideoReady loads the full list from VideoManager into allVideos
 * and videoList, shows it, and restores a scroll position stored in PrefsStore under FragmentAlbum
 * keys. Each text change filters allVideos into videoList by case-insensitive name, sorts it by
 * the saved sort type, and hands it to both the adapter and VideoManager. updateLayoutManager
 * chooses a grid or a linear layout from the view mode setting. It runs again on configuration
 * changes, which also close any open videoAdapter. The activity is in NightModeManager's listener
 * list from onCreate until onDestroy.
 */
package com.prisario.videoplayer.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseVideoActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.view.CustomEditText;
import com.prisario.videoplayer.view.SearchActionListener;
import com.prisario.videoplayer.view.recycle.VideoRecyclerView;
import com.lb.library.AndroidUtil;
import util.DeviceUtil;
import com.mine.videoplayer.R;

import util.DensityUtil;
import core.player.module.dialog.LayoutCallback;
import core.player.module.manager.NightModeManager;
import core.player.module.manager.SkinManager;
import core.player.module.manager.SkinVisibilityListener;
import core.player.module.manager.VideoManager;
import core.player.module.manager.data.PrefsStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class SearchVideoActivity extends BaseVideoActivity implements View.OnClickListener, SearchActionListener, TextWatcher, SkinVisibilityListener {
    CustomEditText searchEdit;
    private VideoRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private VideoListAdapter listAdapter;
    /**
     * Filtered, sorted results. They are also set as VideoManager's current list.
     */
    ArrayList videoList = new ArrayList();
    String keyword;
    /**
     * Closed and set to null on a configuration change if it is showing.
     */
    LayoutCallback videoAdapter;
    /**
     * Unfiltered copy of the last load from VideoManager, which every search filters from.
     */
    ArrayList allVideos = new ArrayList();
    private LinearLayout titleLayout;
    private LinearLayout titleLayoutParent;
    private LinearLayout bodyLayout;

    // Remembers the first visible item's position and offset so the list can be restored later.
    static void saveScrollPosition(SearchVideoActivity activity) {
        View firstView = activity.layoutManager.getChildAt(0);
        if (firstView != null) {
            int offset = firstView.getTop();
            int position = activity.layoutManager.getPosition(firstView);
            // Nothing is saved when the list has no children or sits at position 0 with offset 0.
            // Any earlier stored position is left as it was.
            if (offset != 0 || position != 0) {
                PrefsStore.put("FragmentAlbum_lastOffset", Integer.valueOf(offset));
                PrefsStore.put("FragmentAlbum_lastPosition", Integer.valueOf(position));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_search);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(0);
            window.getDecorView().setSystemUiVisibility(1280);
        }
        initStatusBar();
        findViewById(R.id.video_search_back).setOnClickListener(this);
        this.searchEdit = (CustomEditText) findViewById(R.id.video_search_edit);
        this.searchEdit.addTextChangedListener(this);
        this.searchEdit.setListener(this);
        this.recyclerView = (VideoRecyclerView) findViewById(R.id.recyclerview);
        View emptyView = findViewById(R.id.layout_list_empty);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.no_video_file_tips_main);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.vector_list_none);
        this.recyclerView.setEmptyView(emptyView);
        this.recyclerView.setHasFixedSize(true);
        this.listAdapter = new VideoListAdapter(this, this);
        this.listAdapter.setSearchMode(true);
        this.recyclerView.setAdapter(this.listAdapter);
        // Must run before onVideoReady, because onVideoReady uses layoutManager to restore the
        // saved scroll position.
        updateLayoutManager(MyApplication.appHelper.getVideoViewMode(), getResources().getConfiguration());
        onVideoReady();
        DeviceUtil.showSoftInput(this.searchEdit, this);
        this.titleLayout = (LinearLayout) findViewById(R.id.video_search_title);
        this.titleLayoutParent = (LinearLayout) findViewById(R.id.video_search_title_parent);
        this.bodyLayout = (LinearLayout) findViewById(R.id.video_search_body_layout);
        applyTheme(MyApplication.appHelper.isNightMode());
        NightModeManager manager = NightModeManager.getInstance();
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows the keyboard again and recomputes the column count and cell width for the new
        // configuration.
        DeviceUtil.showSoftInput(this.searchEdit, this);
        updateLayoutManager(MyApplication.appHelper.getVideoViewMode(), newConfig);
        if (this.videoAdapter != null && this.videoAdapter.isShowing()) {
            this.videoAdapter.dismiss();
            this.videoAdapter = null;
        }
    }

    @Override
    protected void onDestroy() {
        NightModeManager manager = NightModeManager.getInstance();
        if (manager.listeners.contains(this)) {
            manager.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onVideoReady() {
        // The result is copied into two separate lists, so refilling videoList during a search
        // never changes allVideos.
        ArrayList videos = VideoManager.getInstance().getVideos(0, -1);
        this.videoList.clear();
        this.videoList.addAll(videos);
        this.allVideos.clear();
        this.allVideos.addAll(videos);
        // keyword is null only before any text change. In that case the full list is shown and the
        // saved position is restored if both stored values exist. Example: position 12 with offset
        // -40 brings item 12 into view with its top 40 pixels above the list's top edge.
        if (this.keyword == null) {
            this.listAdapter.setData(this.allVideos);
            Object index = PrefsStore.get("FragmentAlbum_lastPosition", true);
            Object offset = PrefsStore.get("FragmentAlbum_lastOffset", true);
            if (index != null && offset != null) {
                this.layoutManager.scrollToPositionWithOffset(((Integer) index).intValue(), ((Integer) offset).intValue());
                return;
            }
            return;
        }
        // With a search in progress, the filter runs again on the newly loaded videos.
        onTextChanged(this.keyword, 0, 0, 0);
    }

    @SuppressLint("WrongConstant")
    public void updateLayoutManager(int index, Configuration config) {
        if (this.recyclerView != null) {
            if (index == 0) {
                int columnNum;
                if (DeviceUtil.isTablet(this) || config.orientation == 2) {
                    columnNum = 3;
                } else {
                    columnNum = 2;
                }
                // A new manager is created on each call, so saveScrollPosition and onVideoReady
                // read the one currently attached.
                this.layoutManager = new GridLayoutManager(this, columnNum);
                this.listAdapter.setGridMode(true, DeviceUtil.getScreenWidth(this) / columnNum);
            } else {
                this.layoutManager = new LinearLayoutManager(this, 1, false);
                this.listAdapter.setGridMode(false, 500);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_search_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        DeviceUtil.hideSoftInput(this.searchEdit, this);
        AndroidUtil.end(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            // Lowercasing with a fixed locale, applied to the names as well, makes the match
            // independent of the device locale.
            this.keyword = s.toString().trim().toLowerCase(Locale.CHINA);
            if ("".equals(this.keyword)) {
                this.videoList.clear();
                this.videoList.addAll(this.allVideos);
            } else {
                this.videoList.clear();
                Iterator it = this.allVideos.iterator();
                while (it.hasNext()) {
                    Video video = (Video) it.next();
                    // Only the name is matched; the keyword can appear anywhere in it.
                    if (video.getName().toLowerCase(Locale.CHINA).contains(this.keyword)) {
                        this.videoList.add(video);
                    }
                }
            }
            // Sorts after filtering, using the user's saved sort type, so the order follows that
            // setting rather than the order from VideoManager.
            DensityUtil.sortVideos(MyApplication.appHelper.getVideoSortType(), this.videoList);
            this.listAdapter.setData(this.videoList);
            // Makes VideoManager's current list the same filtered results the adapter shows.
            VideoManager.getInstance().setVideoList(this.videoList);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onSearchAction(boolean isFinish) {
        DeviceUtil.hideSoftInput(this.searchEdit, this);
        if (isFinish) {
            onBackPressed();
        } else {
            // Clearing the text fires onTextChanged with an empty string, which restores every
            // video.
            this.searchEdit.setText("");
        }
    }

    @Override
    public void applyTheme(boolean isNight) {
        LinearLayout linearLayout;
        int i;
        if (isNight) {
            NightModeManager.getInstance().applyTitleParentColor(this.titleLayoutParent);
            NightModeManager.getInstance().applyTitleColor((ViewGroup) this.titleLayout);
            linearLayout = this.bodyLayout;
            i = -14803167;
        } else {
            SkinManager.getInstance().applyTitleParentColor(this.titleLayoutParent);
            SkinManager.getInstance().applyTitleColor(this.titleLayout);
            linearLayout = this.bodyLayout;
            i = -986896;
        }
        linearLayout.setBackgroundColor(i);
        // Refreshes the adapter after the body background changes, so it redraws with the new
        // theme state.
        this.listAdapter.refresh();
    }
}
