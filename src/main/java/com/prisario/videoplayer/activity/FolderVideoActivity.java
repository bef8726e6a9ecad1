package com.prisario.videoplayer.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.ea;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.ActivityCallback;
import com.prisario.videoplayer.activity.base.BaseVideoActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.activity.base.PopupDialog;
import com.prisario.videoplayer.entity.MusicItem;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.entity.VideoSet;
import com.prisario.videoplayer.service.MusicPlayService;
import com.prisario.videoplayer.service.VideoPlayService;
import com.prisario.videoplayer.view.recycle.VideoRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.UiUtil;
import com.lb.library.image.ImageLoadRequest;
import image.ImageLoader;
import com.mine.videoplayer.R;
import util.DensityUtil;
import media.core.app.manager.ModuleManager;
import media.core.app.manager.MusicManager;
import media.core.app.manager.SkinVisibilityListener;
import media.core.app.manager.cache.PrefsStore;
import media.core.app.manager.data.ControlListener;
import media.core.app.manager.data.PlayHistoryManager;
import media.core.app.dialog.LayoutCallback;
import media.core.app.util.ActivityStackManager;

import java.util.ArrayList;

/**
 * Lists the videos of one VideoSet (passed as "key_video_set") in a grid or a list, with a music
 * control bar and pull-to-refresh.
 */
public class FolderVideoActivity extends BaseVideoActivity implements View.OnClickListener, ActivityCallback,
        ControlListener, ea, SkinVisibilityListener {

    private static final String TAG = "jdoe_" + FolderVideoActivity.class.getSimpleName();
    private VideoSet videoSet;
    private VideoRecyclerView videoRecyclerView;
    private VideoFolderAdapter adapter;
    /**
     * One list instance is kept and refilled in place by onVideoReady(), and that same instance is
     * handed to the adapter.
     */
    ArrayList<Video> videos = new ArrayList<>();
    LinearLayoutManager gridLayoutManager;
    int position;

    /**
     * Indexed in step with ModuleManager.getColors(): colour i uses drawable i. Entry 0 is also
     * the fallback when no colour matches.
     */
    private int[] progress = {R.drawable.default_progress_drawable_01, R.drawable.default_progress_drawable_02,
            R.drawable.default_progress_drawable_03, R.drawable.default_progress_drawable_04,
            R.drawable.default_progress_drawable_05, R.drawable.default_progress_drawable_06};

    //控制栏
    private View controlsView;
    private ProgressBar progressBar;
    private ImageView controlsImage;
    private TextView nameText;
    private TextView descText;
    private ImageView playButton;
    private ImageView nextButton;

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout titleLayout;
    private LinearLayout titleLayoutParent;

    // Remembers the list's scroll position so that onVideoReady() can restore it.
    static void saveScrollPosition(FolderVideoActivity activity) {
        View firstChild = activity.gridLayoutManager.c(0);
        if (firstChild != null) {
            int lastOffset = firstChild.getTop();
            int lastPosition = activity.gridLayoutManager.l(firstChild);
            // Nothing is written while the list sits at position 0 with offset 0, so the values
            // saved earlier are kept. An empty list also writes nothing.
            if (lastOffset != 0 || lastPosition != 0) {
                PrefsStore.put("FragmentAlbum_lastOffset", lastOffset);
                PrefsStore.put("FragmentAlbum_lastPosition", lastPosition);
            }
        }
    }

    @Override
    public void onVideoReady() {
        // Reloaded and re-sorted on every call, so the adapter always gets the current sort type.
        ArrayList<Video> arrayList = PlayHistoryManager.getInstance().getVideos(videoSet.getId());
        videos.clear();
        videos.addAll(arrayList);
        DensityUtil.sort(MyApplication.appHelper.getSortType(), videos);
        adapter.setVideos(videos);

        // Both keys are always written together by saveScrollPosition(), so the scroll is restored
        // only when both are present. The values must be stored as Integer for the casts to
        // succeed.
        Object lastPosition = PrefsStore.get("FragmentAlbum_lastPosition", true);
        Object lastOffset = PrefsStore.get("FragmentAlbum_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {

            int lastPositionInt = (int) lastPosition;
            int lastOffsetInt = (int) lastOffset;
            gridLayoutManager.f(lastPositionInt, lastOffsetInt);
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityStackManager.add(this);
        videoSet = (VideoSet) getIntent().getParcelableExtra("key_video_set");
        setContentView(R.layout.folder_list_video);

        // On API 21+ content is drawn behind a transparent status bar, which is why
        // setStatusBarPadding() follows.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setStatusBarPadding();

        // title back.
        findViewById(R.id.video_back).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.video_title_text);
        textView.setText(videoSet != null ? videoSet.getName() : "Unknown");

        videoRecyclerView = (VideoRecyclerView) findViewById(R.id.recyclerview);
        videoRecyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
        videoRecyclerView.c(true);

        adapter = new VideoFolderAdapter(this, this);
        adapter.setShowDetail(true);
        videoRecyclerView.a(adapter);

        // Must run after the adapter exists, because it calls setGridMode(). It must also run
        // before onVideoReady(), which uses gridLayoutManager.
        updateLayoutManager(MyApplication.appHelper.getLayoutMode(), getResources().getConfiguration());
        // 音乐控制栏。
        controlsView = findViewById(R.id.music_controls_view);
        progressBar = (ProgressBar) controlsView.findViewById(R.id.controls_progress);
        controlsView.findViewById(R.id.controls_btn_view).setOnClickListener(this);
        controlsImage = (ImageView) controlsView.findViewById(R.id.controls_image);
        nameText = (TextView) controlsView.findViewById(R.id.controls_name);
        descText = (TextView) controlsView.findViewById(R.id.controls_desc);
        playButton = (ImageView) controlsView.findViewById(R.id.controls_play);
        nextButton = (ImageView) controlsView.findViewById(R.id.controls_next);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Fallback drawable for when the current colour is not in the colour list.
        int progressDrawable = progress[0];

        int[] progressRes = ModuleManager.getInstance().getColors();
        for (int i = 0; i < progressRes.length; i++) {
            if (progressRes[i] == ModuleManager.getInstance().getCurrentColor()) {
                progressDrawable = progress[i];
                break;
            }
        }
        progressBar.setProgressDrawable(getResources().getDrawable(progressDrawable));


        // Brings the control bar in line with the current music, position and play state before
        // the first frame.
        onMusicChanged(app.serviceManager.getCurrentMusic());
        onVideoChanged(app.serviceManager.getPosition());
        onPlayStateChanged(getMusicController().isPlaying());
        onVideoReady();


        // applyTheme() touches swipeRefresh and the title layouts, so these lookups must come
        // before it.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.a(this);
        videoRecyclerView.g(0);
        titleLayout = (LinearLayout) findViewById(R.id.folder_video_title_layout);
        titleLayoutParent = (LinearLayout) findViewById(R.id.folder_video_title_layout_parent);
        applyTheme(MyApplication.appHelper.isNightMode());
        MusicManager manager = MusicManager.getInstance();
        // The contains check keeps the activity registered once; onDestroy() removes it again.
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }


    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy() so the manager stops calling into a destroyed
        // activity.
        MusicManager manager = MusicManager.getInstance();
        if (manager.listeners.contains(this)) {
            manager.listeners.remove(this);
        }
        ActivityStackManager.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        String action;
        // Back and the thumbnail are handled here and return. Play/pause and next fall through to
        // one service command.
        switch (view.getId()) {
            case R.id.video_back:
                AndroidUtil.end(FolderVideoActivity.this);
                return;
            case R.id.controls_btn_view:
                app.playMusicOrShake(this, controlsImage);
                return;
            case R.id.controls_play:
                action = "music_action_play_pause";
                break;
            case R.id.controls_next:
                action = "music_action_next";
                break;
            default:
                return;
        }
        MusicPlayService.sendCommand(this, action, 0);
    }

    @SuppressLint("WrongConstant")
    public void updateLayoutManager(int layoutMode, Configuration config) {
        // Does nothing until onCreate() has set up the recycler view.
        if (videoRecyclerView != null) {
            if (layoutMode == 0) {
                // Large screens always use 3 columns, others 2 in portrait and 3 in landscape.
                // Each cell width is screen width / spanCount, e.g. 1080 / 2 = 540 px.
                int spanCount = UiUtil.isLargeScreen(this) ? 3 : (config.orientation != Configuration.ORIENTATION_LANDSCAPE ? 2 : 3);
                gridLayoutManager = new GridLayoutManager(this, spanCount);
                //初始化adapter
                adapter.setGridMode(true, UiUtil.getScreenWidth(this) / spanCount);
            } else {
                gridLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                adapter.setGridMode(false, 500);
            }
            // A new layout manager replaces the old one on every call, so the scroll position is
            // not carried over.
            videoRecyclerView.a(gridLayoutManager);
        }
    }


    @Override
    public void onMusicChanged(MusicItem musicItem) {
        // A null item leaves the bar showing the previous track.
        if (musicItem != null) {
            nameText.setText(musicItem.getTitle());
            descText.setText(musicItem.getArtist());
            // Progress is zeroed before the new maximum is set, so the old position is never shown
            // against the new duration.
            progressBar.setProgress(0);
            progressBar.setMax(musicItem.getDuration());
            ImageLoadRequest imageLoadRequest;
            int i;
            // Video items load their thumbnail by file path and show "<unknown>" as the artist.
            // Music items load by album id. The placeholder follows night mode.
            if (musicItem.isVideo()) {
                descText.setText("<unknown>");
                imageLoadRequest = new ImageLoadRequest();
                imageLoadRequest.source = "" + musicItem.getPath();
                imageLoadRequest.type = 2;
                imageLoadRequest.fadeIn = false;
                i = MyApplication.appHelper.isNightMode() ? R.drawable.video_default_icon_night : R.drawable.video_default_icon;
            } else {
                imageLoadRequest = new ImageLoadRequest();
                imageLoadRequest.source = "" + musicItem.getAlbumId();
                imageLoadRequest.type = 1;
                imageLoadRequest.fadeIn = false;
                i = MyApplication.appHelper.isNightMode() ? R.drawable.music_controls_default_night : R.drawable.music_controls_default;
            }
            imageLoadRequest.placeholderResId = i;
            ImageLoader.getInstance().load(controlsImage, imageLoadRequest);
        }
    }

    @Override
    public void onPlayStateChanged(boolean z) {
        // Playing shows the bar, but pausing never hides it; only start() does.
        if (z) {
            setControlsVisible(true);
        }
        playButton.setSelected(z);
    }

    @Override
    public void applyTheme(boolean z) {
        // Night mode takes its title styling from MusicManager, day mode from ModuleManager.
        if (z) {
            MusicManager.getInstance().applyTitleParent(titleLayoutParent);
            MusicManager.getInstance().applyTitle(titleLayout);
            swipeRefresh.setBackgroundColor(-14803167);
            controlsView.setBackgroundColor(-14013650);
        } else {
            ModuleManager.getInstance().applyTitleParent(titleLayoutParent);
            ModuleManager.getInstance().applyTitle(titleLayout);
            swipeRefresh.setBackgroundColor(-986896);
            controlsView.setBackgroundColor(-328966);
        }
        // Text colours are applied after either branch, so both modes refresh them.
        MusicManager.getInstance().applyTextColor(nameText, 0);
        MusicManager.getInstance().applyTextColor(descText, 1);
    }

    @Override
    public void onVideoChanged(int i) {
        progressBar.setProgress(i);
    }

    public void setControlsVisible(boolean z) {
        if (controlsView != null) {
            controlsView.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void i() {
        swipeRefresh.a(false);
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    LayoutCallback popupDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count depends on orientation, so the layout is rebuilt on rotation.
        updateLayoutManager(MyApplication.appHelper.getLayoutMode(), newConfig);
        // An open popup is dismissed and dropped on configuration change. The cast assumes the
        // stored callback is a PopupDialog.
        if (popupDialog != null && ((PopupDialog) popupDialog).isShowing()) {
            ((PopupDialog) popupDialog).dismiss();
            popupDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The Home key pauses video playback before the default handling.
        if (i == KeyEvent.KEYCODE_HOME) {
            VideoPlayService.getInstance().pause();
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar reappears on return only when MainActivity has flagged it. Its progress is then
        // taken from the service position.
        if (MainActivity.showMusicControls) {
            setControlsVisible(true);
            progressBar.setProgress(MyApplication.instance.serviceManager.getPosition());
        }
    }

    @Override
    public void start() {
        // This is the only place that hides the control bar.
        setControlsVisible(false);
    }
}
