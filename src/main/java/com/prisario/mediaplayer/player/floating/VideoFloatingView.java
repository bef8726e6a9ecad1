/*
 * Builds the floating player from the controller's current item: the constructor wires the
 * controls, sizes the progress bar to the item's duration, loads its subtitles and keeps the
 * picture transparent. The picture becomes visible only once a prepared item has a known video
 * size. Taps become PlayerController and PlayerManager calls, and the @Subscribe handlers keep the
 * title, progress, subtitles, play icon and mute icon in step with playback. When the
 * TextureView's surface appears, it is handed to PlayerManager if the listener state is 2;
 * otherwise a floating refresh is requested. Touch dispatch hides the controls 3 s after each
 * finger lift, scaleButtons resizes them for a window scale, and setGestureDetector attaches a
 * GestureHandler.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.player.common.MediaItemUtils;
import app.player.common.VideoPreferences;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.activity.base.BaseActivityCallback;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import data.MediaLibrary;

import app.bus.EventBus;

import app.bus.Subscribe;

import music.MusicChangedEvent;
import event.SubtitleChangeEvent;

import lrc.LrcItem;
import lrc.LrcManager;

import events.FastForwardChangedEvent;
import mediaevent.FloatingDismissEvent;
import display.MediaDisplayEvent;
import event.PlayCompleteEvent;
import event.MediaPreparedEvent;
import event.MusicProgressEvent;
import playback.MusicStateEvent;
import events.VolumeChangedEvent;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;
import app.player.ItemUpdater;
import app.player.PlaybackManager;
import app.player.PlayerController;

import player2.PlayerManager;
import player2.SurfaceTarget;

import event.SubtitleDownloadEvent;
import subtitle.SubtitleLoadEvent;
import subtitle.SubtitleSettingChangedEvent;

import loader.SubtitleLoader;

import app.theme.Theme;
import app.theme.ThemeManager;

import player.SubtitleTextEvent;
import player.TimedTextTrackEvent;

import executor.BackgroundExecutor;
import util.ColorUtil;
import util.DensityUtil;
import util.StringUtil;
import util.ToastUtil;

/**
 * Floating video window: a TextureView for the picture plus controls, subtitles and a progress
 * bar. It joins EventBus and the volume receiver only while attached, and replays the
 * current player state on attach.
 */
public class VideoFloatingView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener, BaseActivityCallback {
    private FrameLayout playParent;
    private AppCompatImageView audioButton;
    private View controllerView;
    private AppCompatImageView previousButton;
    private AppCompatImageView playButton;
    private AppCompatImageView nextButton;
    private TextureView textureView;
    private LinearLayout centerLayout;
    private ProgressBar loadingBar;
    private TextView titleText;
    private ProgressBar progressBar;
    private SubtitleView subtitleView;
    private ImageView playStateIcon;
    private FrameLayout bottomLayout;
    private AppCompatImageView closeButton;
    private AppCompatImageView fullButton;
    private AppCompatImageView moveButton;
    private AppCompatImageView forwardButton;
    private AppCompatImageView rewindButton;
    private Context context;
    private MediaItem currentItem;
    /**
     * Music volume at the last check. The volume receiver compares it with the new volume to tell
     * a drop from a rise.
     */
    private int lastVolume;
    private boolean needsVolumeSync = true;
    /**
     * Local copy of the controller's playlist, cleared and refilled by loadPlaylist.
     */
    private List<MediaItem> playlist = new ArrayList<>();
    private VolumeChangeBroadcast volumeReceiver;
    /**
     * When true, attaching to a window starts playback if nothing is playing.
     */
    private boolean showByUser;
    /**
     * Hides the controls and the progress bar together. dispatchTouchEvent schedules it 3 s after
     * each touch-up.
     */
    private Runnable hideControllerRunnable = new Runnable() {
        @Override
        public void run() {
            controllerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    };

    public VideoFloatingView(Context context, boolean isShowByUser) {
        super(context);
        this.context = context;
        this.showByUser = isShowByUser;
        // Inflating with this view as the root adds the layout's children directly into this
        // FrameLayout, so the findViewById calls below resolve against them.
        View.inflate(context, R.layout.video_layout_float_window, this);
        playParent = findViewById(R.id.play_perent);
        findViewById(R.id.float_previous).setOnClickListener(this);
        findViewById(R.id.float_next).setOnClickListener(this);
        findViewById(R.id.float_close).setOnClickListener(this);
        findViewById(R.id.float_full).setOnClickListener(this);
        audioButton = findViewById(R.id.float_audio);
        audioButton.setOnClickListener(this);
        previousButton = findViewById(R.id.float_previous);
        playButton = findViewById(R.id.float_play);
        nextButton = findViewById(R.id.float_next);
        centerLayout = findViewById(R.id.center_layout);
        titleText = findViewById(R.id.float_title_text);
        loadingBar = findViewById(R.id.loading_progress_bar);
        // The same float_play view is stored both as playButton, which is used for scaling, and as
        // playStateIcon, which is used for the selected state and clicks.
        playStateIcon = findViewById(R.id.float_play);
        playStateIcon.setOnClickListener(this);
        textureView = (TextureView) findViewById(R.id.float_texture_view);
        textureView.setSurfaceTextureListener(this);
        progressBar = (ProgressBar) findViewById(R.id.float_progressbar);
        // The controller must already have a current item here, because its duration sets the
        // progress bar's maximum.
        progressBar.setMax(PlayerController.getInstance().getCurrentItem().getDuration());
        progressBar.setProgressDrawable(ColorUtil.createProgressDrawable(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 0));
        subtitleView = (SubtitleView) findViewById(R.id.float_subtitle_view);
        controllerView = findViewById(R.id.float_controller);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        closeButton = (AppCompatImageView) findViewById(R.id.float_close);
        fullButton = (AppCompatImageView) findViewById(R.id.float_full);
        moveButton = (AppCompatImageView) findViewById(R.id.float_move);
        rewindButton = findViewById(R.id.float_10_back);
        forwardButton = findViewById(R.id.float_10_forward);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        updateSeekIcons(VideoPreferences.getInstance().getFastForwardTime());

        SubtitleLoader.load(PlayerController.getInstance().getCurrentItem(), subtitleView);
        currentItem = PlayerController.getInstance().getCurrentItem();
        // The texture stays at alpha 0 until onMediaPrepared finds a video size and restores it
        // 300 ms later.
        hideTexture();
    }

    private void hideTexture() {
        textureView.setAlpha(0);
    }

    /**
     * Sizes a centre button as a square: the base dimension times the scale, for example 40 px at
     * scale 1.5 gives 60 px. The view's params must be LinearLayout params, or the cast fails.
     */
    private void scaleImageSize(View view, float scale) {
        float originSize = context.getResources().getDimension(R.dimen.float_manager_window_image_size1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) (originSize * scale);
        view.setLayoutParams(layoutParams);
    }

    private void loadPlaylist() {
        playlist.clear();
        List<MediaItem> list = PlayerController.getInstance().getPlaylist(false);
        playlist.addAll(list);
    }

    /**
     * The same index picks matching icons from both the forward and rewind arrays, so it must be
     * in range for both. Each TypedArray is recycled after its single lookup.
     */
    private void updateSeekIcons(int index) {
        if (forwardButton != null) {
            TypedArray forwards = getResources().obtainTypedArray(R.array.forword_id);
            forwardButton.setImageResource(forwards.getResourceId(index, 0));
            forwards.recycle();
        }
        if (rewindButton != null) {
            TypedArray rewinds = getResources().obtainTypedArray(R.array.rewind_id);
            rewindButton.setImageResource(rewinds.getResourceId(index, 0));
            rewinds.recycle();
        }
    }

    /**
     * Sizes an edge button as a square from the second base dimension. The rewind and forward
     * buttons also get a 32 dp side margin scaled with the window, for example 64 px at density 2
     * becomes 32 px at scale 0.5. This needs FrameLayout params.
     */
    private void scaleButtonSize(View view, float scale) {
        float originSize = context.getResources().getDimension(R.dimen.float_manager_window_image_size2);
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) (originSize * scale);
        if (view.getId() == R.id.float_10_back) {
            layoutParams.leftMargin = (int) (DensityUtil.dp2px(context, 32.0F) * scale);
        } else if (view.getId() == R.id.float_10_forward) {
            layoutParams.rightMargin = (int) (DensityUtil.dp2px(context, 32.0F) * scale);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Prefers the size reported by the player, and falls back to the item's stored width and
     * height when either player dimension is 0. For example, a player size of 0x0 with an item of
     * 1920x1080 gives true.
     */
    public boolean hasVideoSize(MediaItem item) {
        if (item == null) return false;
        int videoWidth = PlayerController.getInstance().getVideoWidth();
        int videoHeight = PlayerController.getInstance().getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = item.getWidth();
            videoHeight = item.getHeight();
        }
        return videoWidth != 0 && videoHeight != 0;
    }

    /**
     * Called on attach and undone by unregisterVolumeReceiver on detach. API 26 and above use the
     * registerReceiver overload that takes a flags argument.
     */
    public void registerVolumeReceiver() {
        volumeReceiver = new VolumeChangeBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("android.media.EXTRA_VOLUME_STREAM_TYPE");
        if (Build.VERSION.SDK_INT >= 26) {
            context.registerReceiver(volumeReceiver, intentFilter, 2);
        } else {
            context.registerReceiver(volumeReceiver, intentFilter);
        }
    }

    public void scaleButtons(float scale) {
        scaleImageSize(previousButton, scale);
        scaleImageSize(playButton, scale);
        scaleImageSize(nextButton, scale);

        scaleButtonSize(audioButton, scale);
        scaleButtonSize(closeButton, scale);
        scaleButtonSize(fullButton, scale);
        scaleButtonSize(moveButton, scale);
        scaleButtonSize(rewindButton, scale);
        scaleButtonSize(forwardButton, scale);
    }

    /**
     * Each view flips from its own current visibility rather than from a shared flag.
     */
    public void toggleController() {
        controllerView.setVisibility(controllerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(progressBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void unregisterVolumeReceiver() {
        // The null check and the reset make a second call do nothing.
        if (volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    @Subscribe
    public void onFastForwordChange(FastForwardChangedEvent event) {
        updateSeekIcons(event.getIndex());
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // Any display state other than 2 asks the controller to refresh the floating window; state
        // 2 only re-reads the seek icons from preferences.
        if (event.getDisplay().getState() != 2) {
            PlayerController.getInstance().refreshFloating();
        } else {
            updateSeekIcons(VideoPreferences.getInstance().getFastForwardTime());
        }
    }

    @Subscribe
    public void onMediaItemChanged(MusicChangedEvent event) {
        // This compares the tracked item with the controller's current item, not with the event's
        // item. A change hides the picture until the next prepare and reloads the playlist, while
        // an unchanged item only refreshes its title, duration and subtitles.
        if (currentItem == null || !currentItem.equals(PlayerController.getInstance().getCurrentItem())) {
            hideTexture();
            // An item id of -1 sends output back to the default surface target and stops playback.
            if (event.getItem().getId() == -1) {
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
                PlayerController.getInstance().stopPlayback(true);
            }
            currentItem = event.getItem();
            titleText.setText(MediaItemUtils.getDisplayName(currentItem));
            progressBar.setMax(currentItem.getDuration());
            SubtitleLoader.load(event.getItem(), subtitleView);
            loadPlaylist();
        } else {
            currentItem = event.getItem();
            titleText.setText(MediaItemUtils.getDisplayName(currentItem));
            progressBar.setMax(currentItem.getDuration());
            SubtitleLoader.load(event.getItem(), subtitleView);
        }
    }

    @Subscribe
    public void onMediaPlayComplete(PlayCompleteEvent event) {
        // When playback finishes, output goes back to the default surface target.
        PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
    }

    @Subscribe
    public void onMediaPlayStateChanged(MusicStateEvent event) {
        playStateIcon.setSelected(event.isPlaying());
        subtitleView.setPlaying(event.isPlaying());
        // While playing, the floating window is always marked visible; when paused, visibility
        // follows the follow-sleep preference.
        PlayerController.getInstance().setFloatingVisible(event.isPlaying() ? true : VideoPreferences.getInstance().isFollowSleep());
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent event) {
        needsVolumeSync = false;
        // Re-syncs the mute icon from the playback volume each time an item is prepared.
        onVolumeChanged(VolumeChangedEvent.create(PlaybackManager.getInstance().getVolume()));
        if (hasVideoSize(event.getItem())) {
            // dismissFloating is called before the texture is revealed, and the 300 ms delay on
            // BackgroundExecutor gives the first frames time to arrive before alpha returns to 1.
            PlayerController.getInstance().dismissFloating();
            BackgroundExecutor.getExecutor().postDelayed(new Runnable() {
                @Override
                public void run() {
                    textureView.setAlpha(1);
                }
            }, 300);
        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        // One position value drives both the subtitle timing and the progress bar, whose maximum
        // is the item's duration.
        subtitleView.setCurrentTime(event.getPosition());
        progressBar.setProgress(event.getPosition());
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        String path = event.getPath();
        // The downloaded path is written to the request's item, saved by item id, posted as an
        // LrcItem, and then copied onto the controller's own copy of that item through the update
        // callback.
        MediaItem item = event.getRequest().getMediaItem();
        item.setSubtitlePath(path);
        MediaLibrary.saveSubtitlePath(item.getId(), path);
        LrcManager.post(new LrcItem(item));
        PlayerController.getInstance().updateItem(item, new ItemUpdater.UpdateCallback<MediaItem>() {
            @Override
            public void update(MediaItem src, MediaItem target) {
                src.setSubtitlePath(target.getSubtitlePath());
            }
        });
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        subtitleView.setSubtitle(event.getItem(), event.getSubtitle(), event.getCharset());
    }

    @Subscribe
    public void onSubtitleSelectMediaChanged(SubtitleChangeEvent event) {
        // Subtitles are reloaded only when the changed item matches the one this window shows.
        if (StringUtil.isEqual(currentItem, event.getItem())) {
            SubtitleLoader.load(event.getItem(), subtitleView);
        }
    }

    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSettingChangedEvent event) {
        subtitleView.setSubtitleColor(VideoPreferences.getInstance().getSubtitleColor(), VideoPreferences.getInstance().getSubtitleAlpha());
        // Text size is fixed at 16 sp, while every other subtitle setting comes from preferences.
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subtitleView.setAlignment(VideoPreferences.getInstance().getSubtitleAlignment());
        subtitleView.setVisibility(VideoPreferences.getInstance().isSubtitleEnable() ? View.VISIBLE : View.GONE);
        subtitleView.setSubtitleBackground(VideoPreferences.getInstance().getSubtitleBackgroundColor(), VideoPreferences.getInstance().getSubtitleBackgroundAlpha());
        subtitleView.setSubtitleBorder(VideoPreferences.getInstance().getSubtitleBorderColor(), VideoPreferences.getInstance().getSubtitleBorderSize());
        subtitleView.setSubtitleShadow(VideoPreferences.getInstance().isSubtitleShadowEnable(), VideoPreferences.getInstance().getSubtitleShadowSize());
        subtitleView.setVisibility(VideoPreferences.getInstance().isSubtitleEnable() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onThemeChanged(Theme theme) {
        Drawable tintDrawable = ColorUtil.createProgressDrawable(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 0);
        progressBar.setProgressDrawable(tintDrawable);
    }


    @Subscribe
    public void onVolumeChanged(VolumeChangedEvent event) {
        if (audioButton != null) {
            // The icon shows muted when the controller is muted or when the reported volume is 0.
            audioButton.setSelected(PlayerController.getInstance().isMuted() || (event.getVolume() == 0));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down cancels the pending hide and an up reschedules it, so the controls disappear 3 s
        // after the last lift. Pointer down and up events don't match these exact actions and
        // leave the timer alone.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(hideControllerRunnable);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(hideControllerRunnable);
            postDelayed(hideControllerRunnable, 3000);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered and the baseline volume is read before any state is replayed,
        // so the first volume broadcast has something to compare against.
        registerVolumeReceiver();
        lastVolume = PlaybackManager.getInstance().getVolume();
        if (showByUser && !PlayerController.getInstance().isPlaying2()) {
            PlayerController.getInstance().play();
        }
        // Current state is pushed through the handlers before registering with EventBus, so
        // the views are filled even if no event arrives.
        loadPlaylist();
        needsVolumeSync = true;
        // Replaying through the same handlers keeps the attach-time setup identical to what the
        // events would do later.
        onMediaItemChanged(MusicChangedEvent.create(PlayerController.getInstance().getCurrentItem()));
        onMediaPlayStateChanged(MusicStateEvent.create(PlayerController.getInstance().isPlaying2(), 1));
        onSubtitleSettingChanged(new SubtitleSettingChangedEvent());
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        // Registration comes after the replay, so live events only arrive once the views are
        // already filled.
        EventBus.getInstance().register(this);
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.float_previous) {
            // Previous and next need at least two items in the queue; otherwise only a toast is
            // shown.
            if (PlayerController.getInstance().getQueueSize() > 1) {
                PlayerController.getInstance().playPrevious();
            } else {
                ToastUtil.show(getContext(), R.string.player_previous_no_more_tips);
            }
        } else if (id == R.id.float_next) {
            if (PlayerController.getInstance().getQueueSize() > 1) {
                PlayerController.getInstance().playNext();
            } else {
                ToastUtil.show(getContext(), R.string.player_next_no_more_tips);
            }
        } else if (id == R.id.float_play) {
            // Pausing goes through the controller, but resuming goes through PlayerManager's
            // toggle.
            if (PlayerController.getInstance().isPlaying2()) {
                PlayerController.getInstance().pause2();
            } else {
                PlayerManager.getInstance().togglePlayPause();
            }
        } else if (id == R.id.float_full) {
            PlayerController.getInstance().refreshFloating();
            // Output is moved to a null surface before the full-screen activity is launched.
            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.fromSurface(null), true);
            VideoPlayActivity.launchFromFloat(context, true, false, false);
        } else if (id == R.id.float_close) {
            // The position is saved under the "float" tag before output is redirected, playback
            // pauses and the player is released.
            PlayerController.getInstance().saveProgress(PlayerController.getInstance().getPosition(), "float");
            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
            PlayerController.getInstance().pause2();
            PlayerController.getInstance().releasePlayer();
        } else if (id == R.id.float_10_back) {
            // The step is read in seconds from fast_time at the preference index and turned into
            // milliseconds. With a 10 s step and position 4000, the target is -6000, so a toast is
            // shown and the seek goes to 1. From 25000, the seek goes to 15000.
            int rewindMillis = getResources().getIntArray(R.array.fast_time)[VideoPreferences.getInstance().getFastForwardTime()] * 1000;
            int current = PlayerController.getInstance().getPosition();
            int target = current - rewindMillis;
            int newPos = Math.max(0, target);
            if (target <= 0) {
                ToastUtil.show(context, R.string.video_play_rewind_start);
                PlayerController.getInstance().seekTo(1);
            } else {
                PlayerController.getInstance().seekTo(newPos);
            }
        } else if (id == R.id.float_10_forward) {
            int forwardMillis = getResources().getIntArray(R.array.fast_time)[VideoPreferences.getInstance().getFastForwardTime()] * 1000;
            int current = PlayerController.getInstance().getPosition();
            int duration = PlayerController.getInstance().getCurrentItem().getDuration();
            int target = current + forwardMillis;
            int newPos = Math.min(duration, target);
            // With duration 60000, position 55000 and a 10 s step, the target is 65000, so a toast
            // is shown and the seek goes to 59999, one millisecond before the end.
            if (target >= PlayerController.getInstance().getCurrentItem().getDuration()) {
                ToastUtil.show(context, R.string.video_play_fast_end);
                PlayerController.getInstance().seekTo(PlayerController.getInstance().getCurrentItem().getDuration() - 1);
            } else {
                PlayerController.getInstance().seekTo(newPos);
            }
        } else if (id == R.id.float_audio) {
            // The icon flips first, and the mute state is then set from the icon, so the two stay
            // equal.
            audioButton.setSelected(!audioButton.isSelected());
            PlayerController.getInstance().setMute(audioButton.isSelected());
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof SubtitleTextEvent) {
            SubtitleTextEvent textEvent = (SubtitleTextEvent) event;
            subtitleView.setSubtitleText(textEvent.getText());
        } else if (event instanceof TimedTextTrackEvent) {
            onSubtitleSettingChanged(SubtitleSettingChangedEvent.create());
        } else if (event instanceof FloatingDismissEvent) {
            PlayerController.getInstance().dismissFloating();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching undoes the three registrations made on attach.
        super.onDetachedFromWindow();
        unregisterVolumeReceiver();
        EventBus.getInstance().unregister(this);
        AudioController.getInstance().removeListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        int mode = PlayerManager.getInstance().getListener().getState();
        // In state 2 the SurfaceTexture is wrapped in a Surface and handed to PlayerManager, and a
        // prepared event is replayed so that the size check can reveal the picture.
        if (mode == 2) {
            Surface surfaceTarget = new Surface(surface);
            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.fromSurfaceMode2(surfaceTarget), true);
            onMediaPrepared(MediaPreparedEvent.create(PlayerController.getInstance().getCurrentItem(), true));
        } else {
            PlayerController.getInstance().refreshFloating();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the TextureView it may release the SurfaceTexture itself once this
        // callback returns.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * The same handler serves both the move button and the whole view, so dragging either one
     * moves the window.
     */
    public void setGestureDetector(GestureHandler gestureHandler) {
        findViewById(R.id.float_move).setOnTouchListener(gestureHandler);
        setOnTouchListener(gestureHandler);
    }

    public void setShowByUser(boolean showByUser) {
        this.showByUser = showByUser;
    }

    /**
     * Only acts on volume changes for the music stream. The player restores volume based on
     * whether the level dropped since the last check, the new level is posted on EventBus, and the
     * baseline is then updated. For example, going from 8 to 6 gives isLow true.
     */
    public class VolumeChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            if (TextUtils.equals("android.media.VOLUME_CHANGED_ACTION", action) && streamType == AudioManager.STREAM_MUSIC) {
                boolean isLow = lastVolume > PlaybackManager.getInstance().getVolume();
                PlayerController.getInstance().restoreVolume(isLow);
                EventBus.getInstance().post(new VolumeChangedEvent(PlaybackManager.getInstance().getVolume()));
                lastVolume = PlaybackManager.getInstance().getVolume();
            }
        }
    }
}
