/*
 * Shows the songs of one folder or playlist, passed in the launching intent, in a RecyclerView
 * with a bottom control bar for the current song. onTaskFinished rebuilds the list from
 * FavouriteManager, and onMusicChanged marks the current song's index in the adapter and fills the
 * bar's name, artist, progress maximum and cover. Play state, progress and theme are handled by
 * the other overridden callbacks. The activity adds itself to MusicManager's listeners in onCreate
 * and removes itself in onDestroy. Play/pause and next are sent to MusicPlayService as action
 * strings.
 */
package com.prisario.videoplayer.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.MusicFolder;
import com.prisario.videoplayer.entity.MusicItem;
import com.prisario.videoplayer.service.MusicPlayService;
import com.lb.library.AndroidUtil;
import com.lb.library.image.ImageLoadRequest;
import image.ImageLoader;
import com.mine.videoplayer.R;
import app.video.player.adapter.MusicListAdapter;
import app.video.player.manager.MusicManager;
import app.video.player.manager.ModuleManager;
import app.video.player.manager.SkinVisibilityListener;
import app.video.player.manager.media.FavouriteManager;

import java.util.ArrayList;

/**
 * 音频列表界面
 */
public class MusicActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, SkinVisibilityListener {
    private MusicListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The same list object is handed to the adapter and refilled in place by onTaskFinished.
     */
    private ArrayList musicList = new ArrayList();
    private LinearLayout titleLayoutParent, titleLayout;
    private ImageView coverImage;
    private TextView nameText, descText;
    private ImageView playButton, nextButton;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Read from the "key_music_set" extra; its name is used for the title with no null check, so
     * the extra must be present.
     */
    private MusicFolder musicSet;
    private View controlsView;
    /**
     * Taken from the "is_playlist" extra, false when absent, and used only by the adapter.
     */
    private boolean isPlaylist;
    /**
     * Indexed in step with ModuleManager's progress drawable ids in onResume, with index 0 as the
     * fallback.
     */
    private int[] progressDrawables = new int[]{R.drawable.default_progress_drawable_01,
            R.drawable.default_progress_drawable_02, R.drawable.default_progress_drawable_03,
            R.drawable.default_progress_drawable_04, R.drawable.default_progress_drawable_05,
            R.drawable.default_progress_drawable_06};
    private LinearLayout emptyLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_back:
                AndroidUtil.end(this);
                break;
            case R.id.controls_btn_view:
                app.playMusicOrShake(this, coverImage);
                break;
            case R.id.controls_play:
                // Play/pause and next are sent to the service as action strings, each with a third
                // argument of 0.
                MusicPlayService.startAction(MusicActivity.this, "music_action_play_pause", 0);
                break;
            case R.id.controls_next:
                MusicPlayService.startAction(MusicActivity.this, "music_action_next", 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // From Lollipop the status bar is transparent and the layout extends under it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
        }
        applyActionBarHeight();
        musicSet = (MusicFolder) getIntent().getSerializableExtra("key_music_set");
        isPlaylist = getIntent().getBooleanExtra("is_playlist", false);
        findViewById(R.id.music_back).setOnClickListener(this);
        //title
        TextView titleText = (TextView) findViewById(R.id.music_title_text);
        titleText.setText(musicSet.getName());

        emptyLayout = (LinearLayout) findViewById(R.id.music_empty);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(getResources().getString(R.string.audio_file_empty));
        ImageView emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.vector_list_none);

        recyclerView = (RecyclerView) findViewById(R.id.music_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives musicList itself, so later clear and addAll calls change what it
        // shows once setList is called.
        adapter = new MusicListAdapter(this, musicSet, musicList, app, getSupportFragmentManager(), isPlaylist);
        recyclerView.setAdapter(adapter);

        controlsView = findViewById(R.id.music_controls_view);
        controlsView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) controlsView.findViewById(R.id.controls_progress);
        controlsView.findViewById(R.id.controls_btn_view).setOnClickListener(this);
        coverImage = (ImageView) controlsView.findViewById(R.id.controls_image);
        nameText = (TextView) controlsView.findViewById(R.id.controls_name);
        descText = (TextView) controlsView.findViewById(R.id.controls_desc);
        playButton = (ImageView) controlsView.findViewById(R.id.controls_play);
        nextButton = (ImageView) controlsView.findViewById(R.id.controls_next);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // These calls fill the list and control bar from the current player state; they use only
        // the adapter, emptyLayout and the control views found above.
        onTaskFinished();
        onPlayStateChanged(app.serviceManager.isPlaying());
        onVideoChanged(app.serviceManager.getCurrentPosition());
        onMusicChanged(getController().getCurrentMusic());

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        titleLayout = (LinearLayout) findViewById(R.id.music_title_layout);
        titleLayoutParent = (LinearLayout) findViewById(R.id.music_title_layout_parent);

        // applyTheme uses swipeRefresh and both title layouts, so it can run only after they are
        // looked up.
        applyTheme(MyApplication.appHelper.isNightMode());
        MusicManager musicManager = MusicManager.getInstance();
        // The contains check keeps the activity from being listed twice.
        if (!musicManager.listeners.contains(this)) {
            musicManager.listeners.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the activity here stops the manager holding on to a destroyed screen.
        MusicManager musicManager = MusicManager.getInstance();
        if (musicManager.listeners.contains(this)) {
            musicManager.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onTaskFinished() {
        // This runs first against the old list; the index is recomputed below once the list has
        // been reloaded.
        onMusicChanged(getController().getCurrentMusic());

        ArrayList list = FavouriteManager.getInstance().getMusicList(musicSet);
        musicList.clear();
        musicList.addAll(list);
        MusicItem item = getController().getCurrentMusic();
        // ArrayList.indexOf compares with equals and returns -1 when the current song is not in
        // this set, so no row is marked.
        int selectItem = musicList.indexOf(item);
        adapter.setCurrentIndex(selectItem);
        adapter.setList(musicList);
        // The empty placeholder shows exactly when the reloaded list has no items.
        emptyLayout.setVisibility(musicList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMusicChanged(MusicItem item) {
        // A null item still updates the adapter's index, to -1 unless the list holds a null, but
        // leaves the control bar unchanged.
        int index = musicList.indexOf(item);
        adapter.setCurrentIndex(index);
        adapter.setList(musicList);

        if (item != null) {
            nameText.setText(item.getTitle());
            descText.setText(item.getArtist());
            // The bar restarts at 0 with the new song's duration as its maximum, and
            // onVideoChanged moves it from there.
            progressBar.setProgress(0);
            progressBar.setMax(item.getDuration());

            int resId;
            ImageLoadRequest request;
            // Video items load their cover by file path with request type 2 and replace the artist
            // with "<unknown>", while audio items load by id with type 1; each uses a night or day
            // placeholder chosen from the current mode.
            if (item.isVideo()) {
                descText.setText("<unknown>");
                request = new ImageLoadRequest();
                request.path = "" + item.getPath();
                request.type = 2;
                request.circle = false;
                resId = MyApplication.appHelper.isNightMode() ? R.drawable.video_default_icon_night : R.drawable.video_default_icon;
            } else {
                request = new ImageLoadRequest();
                request.path = "" + item.getId();
                request.type = 1;
                request.circle = false;
                resId = MyApplication.appHelper.isNightMode() ? R.drawable.music_controls_default_night : R.drawable.music_controls_default;
            }
            request.placeholderRes = resId;
            ImageLoader.getInstance().load(coverImage, request);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, and the list is not reloaded here.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any adapter menu still open is dismissed when the configuration changes.
        if (adapter != null && adapter.isMenuShowing()) adapter.dismissMenu();
    }

    @Override
    public void applyTheme(boolean isNightMode) {
        // The rows are redrawn for the new mode before the title and bars are styled.
        adapter.refresh();
        if (isNightMode) {
            // Night styling goes through MusicManager and day styling through ModuleManager, and
            // the background colours are fixed values for each mode.
            MusicManager.getInstance().applyViewTheme(titleLayoutParent);
            MusicManager.getInstance().applyTitleTheme((ViewGroup) titleLayout);
            swipeRefresh.setBackgroundColor(-14803167);
            controlsView.setBackgroundColor(-14013650);
        } else {
            ModuleManager.getInstance().applyViewTheme(titleLayoutParent);
            ModuleManager.getInstance().applyTitleTheme(titleLayout);
            swipeRefresh.setBackgroundColor(-986896);
            controlsView.setBackgroundColor(-328966);
        }
        // Both control-bar texts are restyled in either mode, with different style arguments, 0
        // and 1.
        MusicManager.getInstance().applyTextTheme(nameText, 0);
        MusicManager.getInstance().applyTextTheme(descText, 1);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playButton.setSelected(isPlaying);
    }

    @Override
    public void onVideoChanged(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current progress drawable id is looked up among ModuleManager's ids, and the local
        // drawable at the same index is used; a match at index 3, for example, picks
        // default_progress_drawable_04, and no match keeps index 0.
        int resId = progressDrawables[0];
        int[] progressDrawableIds = ModuleManager.getInstance().getProgressDrawableIds();
        for (int i = 0; i < progressDrawableIds.length; i++) {
            if (progressDrawableIds[i] == ModuleManager.getInstance().getProgressDrawableId()) {
                resId = progressDrawables[i];
                break;
            }
        }
        progressBar.setProgressDrawable(getResources().getDrawable(resId));
        // The bar is then set to the service's current position, so it is up to date when the
        // screen comes back.
        progressBar.setProgress(MyApplication.instance.serviceManager.getCurrentPosition());
    }
}
