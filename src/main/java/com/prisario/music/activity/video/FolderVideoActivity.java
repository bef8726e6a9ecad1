/*
 * Shows the videos of one media set in a RecyclerView that is either a grid or a vertical list.
 * The list is refilled from MediaLibrary when the screen is built and whenever a QueueChangedEvent
 * reports a change, then scrolled to an item being located or to a position saved earlier in
 * ArgumentStore. A control bar at the bottom mirrors the current player item, progress and play
 * state. bindView() seeds the bar by calling the handlers directly, and the @Subscribe handlers
 * keep it current afterwards. Theme and configuration changes restyle or re-lay out the views that
 * bindView() found.
 */
package com.prisario.music.activity.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;
import app.drawable.LocateManager;
import app.player.AudioController;
import app.player.PlayerController;
import app.player.common.AppSettings;
import app.theme.ColorPresets;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.video.dialog.VideoListPopup;
import data.MediaLibrary;
import display.MediaDisplayEvent;
import event.MusicProgressEvent;
import event.QueueChangedEvent;
import image.ImageLoader;
import image.ImageRequest;
import media.MediaScanner;
import music.MusicChangedEvent;
import playback.MusicStateEvent;
import player2.PlayerManager;
import util.ArgumentStore;
import util.ScreenUtils;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos of one folder or set (passed as "key_video_set") in a grid or a list, with a
 * music control bar and pull-to-refresh.
 */
public class FolderVideoActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "jdoe_" + FolderVideoActivity.class.getSimpleName();
    /**
     * Read from the intent in bindView() and may be null; the title then shows "Unknown", and the
     * null set is still passed to MediaLibrary.queryItems().
     */
    MediaSet videoSet;
    private MusicRecyclerView videoRecyclerView;
    private VideoFolderAdapter adapter;
    /**
     * Cleared and refilled in place on every reload, so the adapter is always handed this same
     * list object.
     */
    ArrayList<MediaItem> videos = new ArrayList<>();
    /**
     * Replaced by updateLayoutManager() on every style or configuration change;
     * saveScrollPosition() and onVideoReady() use whichever instance is current.
     */
    LinearLayoutManager layoutManager;
    int position;

    /**
     * Indexed in step with ColorPresets.presetColors: colour i uses drawable i. Entry 0 is also
     * the fallback when no colour matches.
     */
    private int[] progressDrawables = {R.drawable.default_progress_drawable_01, R.drawable.default_progress_drawable_02,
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

    /** Opens the screen for the folder or set. */
    public static void start(Activity activity, MediaSet mediaSet) {
        Intent intent = new Intent(activity, FolderVideoActivity.class);
        // bindView() reads the set back under this same key with getParcelableExtra().
        intent.putExtra("key_video_set", mediaSet);
        activity.startActivity(intent);
    }

    // Remembers the list's scroll position so that onVideoReady() can restore it.
    static void saveScrollPosition(FolderVideoActivity activity) {
        // Child 0 is the first attached view, so its top offset and adapter position together
        // describe the scroll state; with no children nothing is saved.
        View firstChild = activity.layoutManager.getChildAt(0);
        if (firstChild != null) {
            int lastOffset = firstChild.getTop();
            int lastPosition = activity.layoutManager.getPosition(firstChild);
            // A list resting at the very top (position 0, offset 0) writes nothing. For example,
            // first visible item 5 with top -40 stores 5 and -40, and onVideoReady() later scrolls
            // to item 5 with offset -40.
            if (lastOffset != 0 || lastPosition != 0) {
                ArgumentStore.put("FragmentAlbum_lastOffset", lastOffset);
                ArgumentStore.put("FragmentAlbum_lastPosition", lastPosition);
            }
        }
    }

    /** The library changed (a scan ended, videos were added, renamed or removed). */
    @Subscribe
    public void onVideoReady(QueueChangedEvent event) {
        // Only an event that reports a change reloads the list and ends the pull-to-refresh
        // spinner; other queue events leave both alone.
        if (event.isQueueChanged()) {
            onVideoReady();
            swipeRefresh.setRefreshing(false);
        }
    }

    public void onVideoReady() {
        // Queried afresh on every call; the result replaces the whole list rather than being
        // merged into it.
        List<MediaItem> items = MediaLibrary.queryItems(MediaItem.TYPE_VIDEO, videoSet, true);
        videos.clear();
        videos.addAll(items);
        adapter.setVideos(videos);

        // A video to locate (its menu's "locate" opened this folder) wins over the saved scroll.
        if (LocateManager.getInstance().isLocating()) {
            // Linear search for the first item LocateManager recognises. If none matches, the list
            // is not scrolled, yet locating is still cancelled and the saved scroll is skipped.
            for (int i = 0; i < videos.size(); i++) {
                if (LocateManager.getInstance().isLocateItem(videos.get(i))) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
            // Cancelling keeps the next reload from locating again, so later reloads fall through
            // to the saved scroll.
            LocateManager.getInstance().cancelLocate();
            return;
        }

        // The saved pair is applied only when both values are present; they are unboxed as the
        // ints that saveScrollPosition() stored.
        Object lastPosition = ArgumentStore.get("FragmentAlbum_lastPosition", true);
        Object lastOffset = ArgumentStore.get("FragmentAlbum_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {

            int lastPositionInt = (int) lastPosition;
            int lastOffsetInt = (int) lastOffset;
            layoutManager.scrollToPositionWithOffset(lastPositionInt, lastOffsetInt);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.folder_list_video;
    }

    @Override
    protected void bindView(View rootView, Bundle bundle) {
        // If the intent lacks the extra, this is null and the title falls back below.
        videoSet = getIntent().getParcelableExtra("key_video_set");

        // From API 21 the layout extends under a transparent status bar, and setStatusBarPadding()
        // then sizes a spacer for it.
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

        TextView titleText = (TextView) findViewById(R.id.video_title_text);
        titleText.setText(videoSet != null ? videoSet.getName() : "Unknown");

        videoRecyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        videoRecyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
        videoRecyclerView.setHasFixedSize(true);

        adapter = new VideoFolderAdapter(this, this);
        adapter.setShowDetail(true);
        videoRecyclerView.setAdapter(adapter);

        // Must run after the adapter exists, because it calls setGridMode(). It must also run
        // before onVideoReady(), which uses layoutManager.
        updateLayoutManager(MyApplication.appHelper.getVideoDisplayStyle(), getResources().getConfiguration());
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

        // Example: an accent equal to presetColors[2] selects drawable 03. An accent found in none
        // of the first six presets keeps drawable 01.
        int progressDrawable = progressDrawables[0];

        // Only the first colours of the list have a drawable.
        int[] presetColors = ColorPresets.presetColors;
        for (int i = 0; i < presetColors.length && i < progressDrawables.length; i++) {
            if (presetColors[i] == ThemeManager.getInstance().getCurrentTheme().getAccentColor()) {
                progressDrawable = progressDrawables[i];
                break;
            }
        }
        progressBar.setProgressDrawable(getResources().getDrawable(progressDrawable));


        // Events arrive only on later changes, so the handlers are called here to seed the bar.
        // onMusicChanged() must come first: it resets progress to 0 and sets the max, which the
        // position call then fills in.
        onMusicChanged(PlayerManager.getInstance().getCurrentItem());
        onVideoChanged(getPlayPosition());
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        // Needs both adapter and layoutManager, so it must stay after updateLayoutManager().
        onVideoReady();


        // applyTheme() uses swipeRefresh, titleLayout and titleLayoutParent, so these lookups must
        // stay before it.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        titleLayout = (LinearLayout) findViewById(R.id.folder_video_title_layout);
        titleLayoutParent = (LinearLayout) findViewById(R.id.folder_video_title_layout_parent);
        applyTheme(isNightMode());


    }

    /** Gives the spacer above the title the status bar's height. */
    private void setStatusBarPadding() {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
    }

    /** Night mode is ThemeManager's night theme. */
    static boolean isNightMode() {
        return ThemeManager.getInstance().getCurrentTheme().isNightTheme();
    }

    /** The play position of the active player: the video player (type 1) or the audio one. */
    private static int getPlayPosition() {
        return PlayerManager.getInstance().getPlayerType() == MediaItem.TYPE_VIDEO ? PlayerController.getInstance().getPosition()
                : AudioController.getInstance().getPlayPosition();
    }

    @Override
    public void onClick(View view) {
        String action;
        // Back and the bar's body act and return inside the switch. Play/pause and next only pick
        // an action string, which is sent to MusicPlayService after it. Any other view returns
        // without sending.
        switch (view.getId()) {
            case R.id.video_back:
                AndroidUtil.end(this);
                return;
            case R.id.controls_btn_view:
                MyApplication.instance.playMusicOrShake(this, controlsImage);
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
        MusicPlayService.sendAction(this, action);
    }

    @SuppressLint("WrongConstant")
    public void updateLayoutManager(int layoutMode, Configuration config) {
        // Does nothing until bindView() has found the recycler view, and layoutManager is then
        // left as it was.
        if (videoRecyclerView != null) {
            // Mode 0 builds the grid; any other value gives a vertical list.
            if (layoutMode == 0) {
                // Tablets always get 3 columns; other devices get 2 unless the orientation is
                // landscape, which gives 3. A screen width of 1080 in portrait gives cells of 1080
                // / 2 = 540.
                int spanCount = ScreenUtils.isTablet(this) ? 3 : (config.orientation != Configuration.ORIENTATION_LANDSCAPE ? 2 : 3);
                layoutManager = new GridLayoutManager(this, spanCount);
                //初始化adapter
                adapter.setGridMode(true, ScreenUtils.getScreenWidth(this) / spanCount);
            } else {
                layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                // List mode passes 500 whatever the screen width.
                adapter.setGridMode(false, 500);
            }
            // A fresh manager is set on each call, so a rotation rebuilds the grid with the
            // recomputed column count.
            videoRecyclerView.setLayoutManager(layoutManager);
        }
    }


    /** The current item of either player changed. */
    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        onMusicChanged(event.getItem());
    }

    public void onMusicChanged(MediaItem musicItem) {
        // A null item leaves the bar showing the previous item's text, image and progress.
        if (musicItem != null) {
            nameText.setText(musicItem.getTitle());
            descText.setText(musicItem.getArtist());
            progressBar.setProgress(0);
            // The duration becomes the bar's maximum, so later position ticks in onVideoChanged()
            // are measured against it.
            progressBar.setMax(musicItem.getDuration());
            ImageRequest imageLoadRequest;
            int placeholder;
            if (musicItem.isVideo()) {
                // For videos, the artist text set just above is overwritten with the fixed
                // "<unknown>". Both branches build the same request; only the placeholder differs.
                descText.setText("<unknown>");
                imageLoadRequest = new ImageRequest(musicItem);
                placeholder = isNightMode() ? R.drawable.video_default_icon_night : R.drawable.video_default_icon;
            } else {
                imageLoadRequest = new ImageRequest(musicItem);
                placeholder = isNightMode() ? R.drawable.music_controls_default_night : R.drawable.music_controls_default;
            }
            imageLoadRequest.setPlaceholder(placeholder);
            ImageLoader.load(controlsImage, imageLoadRequest);
        }
    }

    /** Either player started or stopped playing. */
    @Subscribe
    public void onPlayStateChanged(MusicStateEvent event) {
        onPlayStateChanged(event.isPlaying());
    }

    public void onPlayStateChanged(boolean playing) {
        // Playing shows the bar, but stopping never hides it; only the button's selected state
        // follows the flag.
        if (playing) {
            setControlsVisible(true);
        }
        playButton.setSelected(playing);
    }

    /** A theme change restyles the title, the list background and the bar. */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        applyTheme(theme.isNightTheme());
    }

    public void applyTheme(boolean night) {
        // Night and day take the title styling from the current theme alike; the list and bar
        // colours differ.
        ThemeManager.getInstance().setViewTag(titleLayoutParent, this, "titleBackgroundColor");
        ThemeManager.getInstance().applyTheme(titleLayout, this);
        if (night) {
            // Colours are set directly as ARGB ints, while the text colours are left to the theme
            // tags below.
            swipeRefresh.setBackgroundColor(-14803167);
            controlsView.setBackgroundColor(-14013650);
        } else {
            swipeRefresh.setBackgroundColor(-986896);
            controlsView.setBackgroundColor(-328966);
        }
        ThemeManager.getInstance().setViewTag(nameText, this, "itemTextColor");
        ThemeManager.getInstance().setViewTag(descText, this, "itemTextExtraColor");
    }

    /** A progress tick of either player. */
    @Subscribe
    public void onVideoChanged(MusicProgressEvent event) {
        onVideoChanged(event.getPosition());
    }

    public void onVideoChanged(int position) {
        // ProgressBar clamps a position above the max that onMusicChanged() set.
        progressBar.setProgress(position);
    }

    public void setControlsVisible(boolean visible) {
        // The null check covers calls that arrive before bindView() has found the bar.
        if (controlsView != null) {
            controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /** Pull-to-refresh scans again, as the main list does; the scan's end reloads the folder. */
    @Override
    public void onRefresh() {
        // While a scan is already running, no second one starts, and the spinner waits for the
        // running scan's change event.
        if (!AppSettings.getInstance().isScanning()) {
            MediaScanner.getInstance().startScan();
        }
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    VideoListPopup popupDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Grid column count depends on orientation, so the layout is rebuilt with the new
        // configuration.
        updateLayoutManager(MyApplication.appHelper.getVideoDisplayStyle(), newConfig);
        // An open popup is dismissed and dropped on configuration change.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home calls PlayerController's pause2() and still passes the key on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            PlayerController.getInstance().pause2();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar reappears on return only when the main screen shows its music bar (display type
        // 4, audio only). Its progress is then taken from the player position.
        if (PlayerManager.getInstance().getListener().getState() == 4) {
            setControlsVisible(true);
            // Read directly from the active player instead of waiting for the next progress event.
            progressBar.setProgress(getPlayPosition());
        }
    }

    public void start() {
        // Unlike the static start(), this only hides the control bar.
        setControlsVisible(false);
    }

    /** As on the main screen, a display other than audio-only (4) or hidden video (3) ends the bar. */
    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        int type = event.getDisplay().getState();
        // Types 3 and 4 leave the bar exactly as it is, neither shown nor hidden.
        if (type != 3 && type != 4) {
            start();
        }
    }
}
