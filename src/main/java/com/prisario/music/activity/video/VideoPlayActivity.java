/*
 * Hosts the full-screen video player. It reads launch flags from the intent, builds the views and
 * a VideoController in bindView, and gives the shared PlayerManager a Surface made from the
 * TextureView once that texture is available. Playback lives in the PlayerController,
 * PlayerManager and MediaSessionManager singletons. This screen reacts to their bus events
 * (prepared, progress, state, completion, subtitle and display changes) by sizing the video,
 * drawing subtitles and finishing itself. Lifecycle callbacks pause playback and set
 * resumePlayback so onResume can restart it, save progress in onStop, and write the playlist to a
 * temp file that onRestoreInstanceState reads back. onDestroy undoes bindView's registrations.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import loader.SubtitleLoader;

import app.player.common.OverlayPermissionHelper;
import util.PathUtil;
import app.player.common.PermissionUtil;
import common.PlaylistFileUtil;
import app.player.common.SystemUiUtils;
import app.player.common.VideoPreferences;
import app.player.common.VideoViewHelper;
import app.player.menu.VideoHelpStepOneFragment;
import app.player.menu.VideoPlayMenuFragment;
import app.player.PlaybackManager;
import app.player.PlayerController;
import app.player.SleepTimer;
import app.video.dialog.VideoDialogs;
import app.hidden.HiddenMediaUtil;
import app.drawable.WindowInsetsHelper;

import com.prisario.base.activity.CommonFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.receive.BatteryReceiver;
import com.prisario.mediaplayer.model.receive.HomeReceiver;
import com.prisario.mediaplayer.model.video.VideoABView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.video.VideoController;
import com.prisario.music.model.video.VideoOverlayView;
import com.mine.videoplayer.R;

import data.MediaLibrary;

import app.theme.Theme;

import app.bus.Subscribe;

import event.DisplayRefreshEvent;
import display.MediaDisplayEvent;
import event.MediaPreparedEvent;
import event.MusicProgressEvent;
import playback.MusicStateEvent;
import event.PlayCompleteEvent;
import playerevents.PlayStateEvent;
import event.VolumeEvent;

import device.BackgroundPlayEvent;
import device.BatteryEvent;

import music.MusicChangedEvent;

import util.AppContext;
import util.ActivityUtil;
import util.ListUtil;
import util.Logger;
import util.ToastUtil;

import dialog.DialogUtil;

import executor.BackgroundExecutor;
import task.DelayedTaskRunner;

import app.lyric.store.LrcFileUtil;

import player.SubtitleTextEvent;
import player.TimedTextTrackEvent;

import player2.PlayerManager;
import player2.SurfaceTarget;

import playback.session.MediaSessionManager;

import position.SubtitleBoundsEvent;

import control.ControlOffEvent;
import control.ControlOnEvent;
import control.ControlValueEvent;

import event.SubtitleDownloadEvent;
import subtitle.SubtitleLoadEvent;
import subtitle.SubtitleChangedEvent;
import subtitle.SubtitleSettingChangedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SleepTimer listener and TextureView surface listener, so timer ticks and surface
 * availability reach this activity directly; bindView hooks up both listeners, and onDestroy
 * removes the timer listener.
 */
public class VideoPlayActivity extends BaseActivity implements SleepTimer.Listener, TextureView.SurfaceTextureListener {
    /**
     * Log tag used when a controller fragment lookup throws.
     */
    private static final String TAG = "MainActivity";
    /**
     * Intent extra keys. Every launch helper writes all five, so the defaults used in
     * interceptBeforeSetContentView (autoPlay true, the others false) apply only to intents built
     * some other way.
     */
    private static final String KEY_AUTO_PLAY = "KEY_AUTO_PLAY";
    private static final String KEY_FROM_VIDEO_PLAY_AS_AUDIO = "KEY_FROM_VIDEO_PLAY_AS_AUDIO";
    private static final String KEY_CLOSE_MUTE = "KEY_CLOSE_MUTE";
    private static final String KEY_FROM_FLOAT = "KEY_FROM_FLOAT";
    private static final String KEY_OPEN_WITH_PERMISSION = "KEY_OPEN_WITH_PERMISSION";

    private FrameLayout fitRootLayout;
    private FrameLayout playerParent;
    private SubtitleDragLayout subtitleDragLayout;
    private SubtitleView subtitleView;
    private VideoOverlayView videoOverlayView;
    private VideoDisplayView videoDisplayView;
    private TextureView textureView;
    private View nightModeCoverView;

    /**
     * True until the first prepared event for the current item has been handled. It gates the
     * continue-play prompt and the bookmark load, and onMediaItemChanged sets it back to true when
     * a different path starts.
     */
    private boolean firstLoad = true;
    private boolean playAsAudio;
    private boolean autoPlay = true;
    private boolean keepAspectRatio = false;
    /**
     * Set when this screen pauses a playing video on its way out of view; onResume consumes it by
     * clearing it and calling play once.
     */
    private boolean resumePlayback = false;
    public boolean backgroundPaused = false;
    private boolean landscape = false;
    private boolean openWithPermission;
    private boolean finishWhenUnpermitted;
    private boolean controllerShown;
    /**
     * Last completion flag from PlayCompleteEvent; while it is true, onStop and stopOnExit save a
     * progress of 0 instead of the current position.
     */
    private boolean completed = false;
    private boolean closeMute;
    private boolean fromFloat;

    /**
     * Aspect mode passed to VideoViewHelper. bindView sets it to 0 unless a remembered aspect
     * ratio is restored.
     */
    private int displayMode = 0;
    /**
     * Pinch zoom factor. applyDisplayMode resets it to 1 when asked, for example on each prepared
     * event.
     */
    private float zoomScale = 1;
    private long lastSeekTime = 0;
    /**
     * Latest position and state reported by the sleep timer through onTick, exposed through
     * getters for other views.
     */
    private long playPosition;
    private int mediaState;

    public VideoController videoController;

    /**
     * Limits handleBackgroundPlayMode to one run per trip to the background; onResume clears it.
     */
    private boolean backgroundPlayed;
    private HomeReceiver homeReceiver;
    private BatteryReceiver batteryReceiver;
    /**
     * True between onResume and onPause; backgroundPlay reads it to tell whether the screen was
     * visible when the event arrived.
     */
    private boolean resumed;
    /**
     * Set when the app went to the background while the video was playing with overlay permission
     * granted; onResume then offers the auto-play dialog.
     */
    private boolean resumeAfterBackground;
    /**
     * Set when a playback error 5 arrives while a controller fragment is open, so the permission
     * dialog waits until removeControllerFragment closes that fragment.
     */
    private boolean finishWhenControllerClosed;
    /**
     * Set on return from overlay settings (request 10119) and read in onRestart; cleared only once
     * the permission check there succeeds.
     */
    private boolean returnedFromSettings = false;
    private MediaItem currentItem = null;
    /**
     * Last serialized playlist written to TempList.txt, kept so an unchanged playlist is not
     * rewritten.
     */
    private String playlistText = "";

    /**
     * Activates the media session, then pushes the current item's playback speed and play state
     * into it. onMediaPrepared calls this only for events that come from the player.
     */
    private void saveHistory() {

        MediaSessionManager.getInstance().activate();
        MediaItem currentItem = PlayerManager.getInstance().getCurrentItem();

        if (MediaSessionManager.getInstance().isActive()) {
            MediaSessionManager.getInstance().setSpeed(currentItem.getMediaType(), PlayerManager.getInstance().getPlaybackSpeed());
            MediaSessionManager.getInstance().updatePlayState(currentItem.getMediaType(), PlayerManager.getInstance().isPlaying());
        }
    }

    /**
     * 取消注册Home广播
     */
    private void unregisterHomeReceiver() {
        // The field stays null until bindView registers the receiver, so a destroy before that
        // skips the unregister call.
        if (homeReceiver != null) {

            unregisterReceiver(homeReceiver);
        }
    }

    /**
     * 取消注册电量广播
     */
    private void unregisterBatteryReceiver() {
        // Same null guard as the home receiver, for the same reason.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * 退出播放模块
     */
    private void stopOnExit() {
        // Does nothing unless the player listener reports state 1. For video it deactivates the
        // session, rebinds the player to a default target, pauses, unmutes, cancels sleep-at-end
        // and releases the player. In play-as-audio mode it saves progress (0 once completed) and
        // rebinds the player to a hidden target instead of releasing it.
        if (PlayerManager.getInstance().getListener().getState() != 1) {
            return;
        }
        if (!playAsAudio) {
            MediaSessionManager.getInstance().deactivate();
            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
            PlayerController.getInstance().pause2();
            PlayerController.getInstance().unmute();
            PlayerController.getInstance().cancelSleepAtEnd();
            PlayerController.getInstance().releasePlayer();
        } else {
            PlayerController.getInstance().saveProgress(completed ? 0 : PlayerController.getInstance().getPosition(), "finish");

            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createHidden(), true);
        }
    }

    /**
     * Applies the stored background-play preference. In mode 1, with overlay permission granted,
     * the controller's floating flag is set to false; without permission the float-window dialog
     * is shown. Mode 0 pauses a playing video and marks it for resume. Mode 2 moves output to a
     * hidden target. Any other value does nothing.
     */
    private void handleBackgroundPlayMode() {
        switch (VideoPreferences.getInstance().getBackgroundPlay()) {
            case 1: // 弹窗播放
                if (OverlayPermissionHelper.checkOverlayPermission(this)) {
                    PlayerController.getInstance().setFloatingEnabled(false);
                } else {
                    OverlayPermissionHelper.showFloatWindowDialog(this, true);
                }
                break;
            case 0: // 正常播放
                boolean playing = PlayerController.getInstance().isPlaying2();
                if (playing) {
                    resumePlayback = true;
                    PlayerController.getInstance().pause2();
                }
                setBackgroundPaused(false);
                break;
            case 2:// 后台音频播放
                PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createHidden(), true);
                if (!PlayerController.getInstance().isPlaying2()) {
                    PlayerController.getInstance().pause2();
                }
                break;
        }
    }

    /**
     * Points the drag layout at currentItem and loads that item's subtitle into the view; returns
     * early while either view is still null.
     */
    private void updateSubtitle() {
        if (subtitleDragLayout == null || subtitleView == null) {
            return;
        }
        subtitleDragLayout.setMediaItem(currentItem);
        SubtitleLoader.load(currentItem, subtitleView);

    }

    /**
     * Starts the player with default flags. FLAG_ACTIVITY_NEW_TASK is added when the context is
     * not an activity, because Android needs it to start an activity from such a context.
     */
    public static void launch(Context context, boolean autoPlay, boolean playAsAudio) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(KEY_AUTO_PLAY, autoPlay);
        intent.putExtra(KEY_FROM_VIDEO_PLAY_AS_AUDIO, playAsAudio);
        intent.putExtra(KEY_CLOSE_MUTE, false);
        intent.putExtra(KEY_FROM_FLOAT, false);
        intent.putExtra(KEY_OPEN_WITH_PERMISSION, false);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Variant for returning from the floating window. fromFloat makes onSurfaceTextureAvailable
     * start playback once and then clear the flag; closeMute makes onResume unmute.
     */
    public static void launchFromFloat(Context context, boolean autoPlay, boolean playAsAudio, boolean closeMute) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(KEY_AUTO_PLAY, autoPlay);
        intent.putExtra(KEY_FROM_VIDEO_PLAY_AS_AUDIO, playAsAudio);
        intent.putExtra(KEY_CLOSE_MUTE, closeMute);
        intent.putExtra(KEY_FROM_FLOAT, true);
        intent.putExtra(KEY_OPEN_WITH_PERMISSION, false);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Variant that, when openWithPermission is true, makes bindView show the video permission
     * dialog and arm finishWhenUnpermitted, so onResume finishes the screen if the permission is
     * still missing.
     */
    public static void launchWithPermission(Context context, boolean autoPlay, boolean playAsAudio, boolean openWithPermission) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(KEY_AUTO_PLAY, autoPlay);
        intent.putExtra(KEY_FROM_VIDEO_PLAY_AS_AUDIO, playAsAudio);
        intent.putExtra(KEY_CLOSE_MUTE, false);
        intent.putExtra(KEY_FROM_FLOAT, false);
        intent.putExtra(KEY_OPEN_WITH_PERMISSION, openWithPermission);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts when the home or
     * recents key dismisses the current screen. On Android O and later the overload with an export
     * flag is used.
     */
    private void registerHomeReceiver() {
        homeReceiver = new HomeReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(homeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(homeReceiver, filter);
        }
    }


    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
     * as soon as it is registered and then each change after that.
     */
    private void registerBatteryReceiver() {
        batteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(batteryReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, filter);
        }
    }


    /**
     * Collapses the texture view to 0×0, centred and fully transparent. onMediaPrepared later
     * sizes it through applyDisplayMode and sets its alpha back to 1.
     */
    private void resetVideoLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.height = 0;
        params.width = 0;
        textureView.setLayoutParams(params);
        textureView.setAlpha(0);
    }

    /**
     * Repositions the texture view for the new video dimensions.
     */
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        VideoViewHelper.moveVideoView(this, textureView, videoWidth, videoHeight);
    }

    /**
     * Scales with the given factor but does not store it; setZoomScale records the value that
     * getZoomScale returns.
     */
    public void applyZoom(float scaleFactor) {
        VideoViewHelper.scaleVideoView(this, textureView, nightModeCoverView, displayMode, scaleFactor, keepAspectRatio);
    }

    /**
     * Reapplies the texture view's transform through the helper.
     */
    public void refreshVideo() {
        VideoViewHelper.updateVideoTransform(this, textureView);
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public void showBookmarks() {
        videoController.showBookmarks();
    }

    public void showEqualizer() {
        videoController.showEqualizer();
    }

    public void showSubtitleSetting() {
        videoController.showSubtitleSetting();
    }

    /**
     * Runs the normal back handling first, then tells the controller to exit.
     */
    public void exitPlayer() {
        onBackPressed();
        videoController.exit();
    }

    public void toggleScreenMode() {
        videoController.toggleScreenMode();
    }

    /**
     * Marks a controller as shown, so a playback error 5 is deferred until
     * removeControllerFragment runs; the help fragment is not added to the back stack.
     */
    public void openSettingsFragment() {
        controllerShown = true;
        openFragment(VideoHelpStepOneFragment.newInstance(), false);
    }

    /**
     * Replaces whatever is in the controller container and tags the new fragment with its class
     * name. commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, but
     * the change can be lost if state is later restored.
     */
    public void addControllerFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    public void updateProgress() {
        videoController.updateProgress();
    }

    public boolean isPlaybackActive() {
        return videoController.isPlaybackActive();
    }

    /**
     * Acts only when the container holds a fragment. It then clears controllerShown and, if a
     * completion with error 5 arrived while the fragment was open, shows the permission dialog and
     * arms finishWhenUnpermitted.
     */
    public void removeControllerFragment() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentById(R.id.video_play_controller_container);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            controllerShown = false;

            if (finishWhenControllerClosed) {
                VideoDialogs.showOpenVideoPermissionDialog(this);
                finishWhenUnpermitted = true;
            }
        }
    }

    public boolean isBackgroundPaused() {
        return backgroundPaused;
    }

    /**
     * Returns the fragment in the controller container, or null when the container is empty. If
     * the cast fails because the fragment is not a BaseFragment, the exception is logged and null
     * is returned.
     */
    public BaseFragment getControllerFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.video_play_controller_container);
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        return null;
    }

    /**
     * Same lookup as getControllerFragment; the volume keys and onResume use it to find an open
     * VideoPlayMenuFragment.
     */
    public BaseFragment findControllerFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.video_play_controller_container);
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        return null;
    }

    /**
     * SleepTimer callback. It caches the state and position, runs the controller's timer-finished
     * handling when the state is 2, and runs the tick handling on every call, including that one.
     */
    @Override
    public void onTick(int state, long position) {
        playPosition = position;
        mediaState = state;

        if (state == 2) {
            videoController.onTimerFinished();
        }
        videoController.onTimerTick();
    }

    public boolean isNightModeCoverVisible() {
        return nightModeCoverView.getVisibility() == View.VISIBLE;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Handles the background-play bus event. resumeAfterBackground is set only if the screen was
     * resumed, overlay permission is granted and the video is playing. backgroundPlayed keeps the
     * mode handling to one run until the next onResume.
     */
    @Subscribe
    public void backgroundPlay(BackgroundPlayEvent backgroundPlayEvent) {
        if (resumed && OverlayPermissionHelper.checkOverlayPermission(this) && videoController.isVideoPlaying()) {
            resumeAfterBackground = true;
        }
        if (!backgroundPlayed) {
            backgroundPlayed = true;
            handleBackgroundPlayMode();
        }
    }

    public int getMediaState() {
        return mediaState;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public VideoOverlayView getVideoOverlayView() {
        return videoOverlayView;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public boolean isFromFloat() {
        return fromFloat;
    }

    @Override
    public boolean isNavigationBarWhite(Theme theme) {
        return false;
    }

    @Override
    protected boolean isUseBlackStatusTextBar(Theme theme) {
        return false;
    }

    public boolean isPlayAsAudio() {
        return playAsAudio;
    }

    public boolean isKeepAspectRatio() {
        return keepAspectRatio;
    }

    /**
     * Passes the battery level and charging flag to the on-screen display view.
     */
    @Subscribe
    public void onBatteryChanged(BatteryEvent batteryEvent) {
        int level = batteryEvent.getLevel();
        boolean charging = batteryEvent.isCharging();
        videoDisplayView.setBattery(level, charging);
    }

    /**
     * Ignored when the current item is a music file. Otherwise, 100 ms later, the screen finishes
     * unless the event's display state is 1; the delayed task reads the event captured when it was
     * posted.
     */
    @Subscribe
    public void onMediaDisplayChanged(final MediaDisplayEvent event) {
        if (PathUtil.isMusicFile(PlayerManager.getInstance().getCurrentItem().getPath())) {
            return;
        }
        DelayedTaskRunner.runDelayed("onMediaDisplayChanged", new Runnable() {
            @Override
            public void run() {
                if (event.getDisplay().getState() != 1) {
                    VideoPlayActivity.this.finish();
                }
            }
        }, 100);
    }

    /**
     * When the new path differs from currentItem, the layout is collapsed and firstLoad and
     * keepAspectRatio are reset, so the next prepared event treats the item as a new video. For
     * the same path, only the item reference and subtitles are refreshed.
     */
    @Subscribe
    public void onMediaItemChanged(MusicChangedEvent musicChangedEvent) {
        if (!currentItem.getPath().equals(musicChangedEvent.getItem().getPath())) {
            resetVideoLayout();
            updatePlayerFlag(false);
            firstLoad = true;
            keepAspectRatio = false;
        }
        currentItem = musicChangedEvent.getItem();
        updateSubtitle();
    }

    /**
     * A completed event whose error is 5 asks for video permission, and is deferred while a
     * controller fragment is open. Every other event, including one that is not marked completed,
     * finishes the screen.
     */
    @Subscribe
    public void onMediaPlayComplete(PlayCompleteEvent playCompleteEvent) {
        this.completed = playCompleteEvent.isCompleted();
        if (completed && playCompleteEvent.getInfo().getError() == 5) {
            if (controllerShown) {
                finishWhenControllerClosed = true;
            } else {
                VideoDialogs.showOpenVideoPermissionDialog(this);
                finishWhenUnpermitted = true;
            }
        } else {
            finish();
        }
    }

    /**
     * Tells the subtitle view whether playback runs, and mirrors the state into an active media
     * session.
     */
    @Subscribe
    public void onMediaPlayStateChanged(MusicStateEvent musicStateEvent) {
        this.subtitleView.setPlaying(musicStateEvent.isPlaying());
        if (MediaSessionManager.getInstance().isActive()) {
            MediaSessionManager.getInstance().updatePlayState(MediaItem.TYPE_VIDEO, PlayerManager.getInstance().isPlaying());
        }
    }

    /**
     * Also called directly from onSurfaceTextureAvailable with fromPlayer false, so saveHistory
     * runs only for events from the player. Example: on first load, an item with a stored position
     * of 5000 ms shows the continue-play prompt; an item at 800 ms, or a later prepare of the same
     * item, does not.
     */
    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent mediaPreparedEvent) {
        if (mediaPreparedEvent == null) {
            return;
        }
        if (mediaPreparedEvent.getItem().getPlayPosition() > 1000 && firstLoad) {
            videoOverlayView.showContinuePlayIfNeeded();
        }
        if (firstLoad) {
            // Starts the load that writes the playlist file and queries this item's bookmarks;
            // onDataLoaded applies them because the param is non-null.
            loadData(mediaPreparedEvent.getItem());
        }

        // Reapplies the current mode with the zoom reset to 1, then shows the view that
        // resetVideoLayout hid.
        applyDisplayMode(displayMode, true, false);
        textureView.setAlpha(1);

        firstLoad = false;
        if (mediaPreparedEvent.isFromPlayer()) {
            saveHistory();
        }
    }

    /**
     * Drives subtitle timing from playback progress; the controller's progress is refreshed here
     * only while a sleep is pending.
     */
    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent musicProgressEvent) {
        subtitleView.setCurrentTime(musicProgressEvent.getPosition());
        if (PlayerController.getInstance().isSleepPending()) {
            updateProgress();
        }
    }

    /**
     * Keeps the screen on while playing. On pause, the flag is cleared unless the follow-sleep
     * preference is set, in which case the screen stays on.
     */
    @Subscribe
    public void onPlayStateChange(PlayStateEvent playStateChangeEvent) {
        if (playStateChangeEvent.isPlaying()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (!VideoPreferences.getInstance().isFollowSleep()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A null path means the download failed and selects the failure text. The path, null included,
     * is still stored for the media before the dialog is dismissed.
     */
    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        String subtitlePath = event.getPath();
        String subtitleName = event.getInfo().getName();
        String content = subtitlePath != null ?
                getString(R.string.subtitle_download_succeed, subtitleName) :
                getString(R.string.subtitle_download_failed, subtitleName);
        ToastUtil.show(this, content);
        LrcFileUtil.setSubtitlePath(event.getMedia(), subtitlePath);
        DialogUtil.dismiss(this);
    }

    /**
     * When a stored item gets a subtitle, its path is saved on the background executor: hidden
     * items go to the hidden-media store, others to the library by id. The drag layout is enabled
     * only when subtitles are switched on and one was loaded.
     */
    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent event) {
        subtitleView.setSubtitle(event.getItem(), event.getSubtitle(), event.getCharset());
        if (event.getItem() != null && event.getItem().isStored() && event.getSubtitle() != null) {
            MediaItem item = event.getItem();
            item.setSubtitlePath(event.getSubtitle().getPath());
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (item.isHidden()) {
                        HiddenMediaUtil.updateHiddenItem(1, item);
                    } else {
                        MediaLibrary.saveSubtitlePath(item.getId(), item.getSubtitlePath());
                    }
                }
            });
        }
        subtitleDragLayout.setEnabled(VideoPreferences.getInstance().isSubtitleEnable() && event.getSubtitle() != null);
    }

    /**
     * Re-renders subtitles at the current position, so a changed offset shows without waiting for
     * the next progress event.
     */
    @Subscribe
    public void onSubtitleOffset(SubtitleChangedEvent event) {
        subtitleView.setCurrentTime(PlayerController.getInstance().getPosition());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    /**
     * Reads every subtitle style setting from preferences and applies it to the views. bindView
     * and timed-text track events also call this directly.
     */
    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSettingChangedEvent event) {
        subtitleView.setSubtitleColor(VideoPreferences.getInstance().getSubtitleColor(), VideoPreferences.getInstance().getSubtitleAlpha());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VideoPreferences.getInstance().getSubtitleSize());
        subtitleDragLayout.setAlignment(VideoPreferences.getInstance().getSubtitleAlignment());
        subtitleView.setVisibility(VideoPreferences.getInstance().isSubtitleEnable() ? View.VISIBLE : View.GONE);
        subtitleView.setSubtitleBackground(VideoPreferences.getInstance().getSubtitleBackgroundColor(), VideoPreferences.getInstance().getSubtitleBackgroundAlpha());
        subtitleView.setSubtitleBorder(VideoPreferences.getInstance().getSubtitleBorderColor(), VideoPreferences.getInstance().getSubtitleBorderSize());
        subtitleView.setSubtitleShadow(VideoPreferences.getInstance().isSubtitleShadowEnable(), VideoPreferences.getInstance().getSubtitleShadowSize());
        subtitleDragLayout.setEnabled(VideoPreferences.getInstance().isSubtitleEnable());
    }


    public void updatePlayerFlag(boolean value) {
        videoController.setPlayerFlag(value);
    }

    public void setBackgroundPaused(boolean backgroundPaused) {
        this.backgroundPaused = backgroundPaused;
    }

    /** Whether playback resumes when the player screen comes back to the front. */
    public void setResumePlayback(boolean resumePlayback) {
        this.resumePlayback = resumePlayback;
    }


    /**
     * Forwards bookmarks to the overlay; onDataLoaded calls this with the list queried for the
     * prepared item.
     */
    public void setVideoBookmarks(List bookMarks) {
        videoOverlayView.setVideoBookmarks(bookMarks);
    }

    public void setFromFloat(boolean fromFloat) {
        this.fromFloat = fromFloat;
    }

    /**
     * A locked subtitle cannot be dragged, so the drag layout is disabled.
     */
    public void setSubtitleLocked(boolean locked) {
        subtitleDragLayout.setEnabled(!locked);
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
    }

    /**
     * Flips the night-mode cover between visible and gone; isNightModeCoverVisible reports the
     * current state.
     */
    public void toggleNightModeCover() {
        this.nightModeCoverView.setVisibility(nightModeCoverView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the mode, resets the zoom to 1 if asked, scales the texture and cover views with the
     * current zoom and keepAspectRatio, then lets the controller update its UI, animated if
     * requested. Example: applyDisplayMode(2, true, false) with a zoom of 1.5 scales with 1.0.
     */
    public void applyDisplayMode(int displayMode, boolean resetZoomScale, boolean animate) {
        if (resetZoomScale) {
            zoomScale = 1.0f;
        }
        this.displayMode = displayMode;
        VideoViewHelper.scaleVideoView(this, textureView, nightModeCoverView, displayMode, getZoomScale(), keepAspectRatio);
        videoController.setDisplayMode(displayMode, animate);
    }

    /**
     * Builds the screen. The subtitle views are found before the direct calls to
     * onMediaPlayStateChanged and onSubtitleSettingChanged, which use them. currentItem is set
     * before updateSubtitle reads it. openWithPermission, read from the intent, decides whether
     * the permission dialog opens at the end.
     */
    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SystemUiUtils.setLayoutHideNavigation(this, true);
        ActivityUtil.setupWindow(this);
        VideoViewHelper.setFullscreenUi(this, true);
        VideoViewHelper.toggleOrientation(this);

        fitRootLayout = findViewById(R.id.fl_play_fit_root);
        WindowInsetsHelper.applyRelativePadding(fitRootLayout, true);

        playerParent = findViewById(R.id.player_parent);
        subtitleDragLayout = findViewById(R.id.player_subtitle_drag_layout);
        subtitleView = findViewById(R.id.player_subtitle_view);
        videoOverlayView = findViewById(R.id.video_overlay_view);
        videoDisplayView = findViewById(R.id.video_display_view);

        videoController = new VideoController(
                this,
                videoOverlayView,
                videoDisplayView,
                (VideoABView) findViewById(R.id.video_ab_view),
                (SurfaceOverlayView) findViewById(R.id.surface_overlay_view)
        );
        videoController.init();
        // Restores the saved brightness only when the remember option is on.
        if (VideoPreferences.getInstance().isRememberBrightness()) {
            videoController.setBrightness(this, VideoPreferences.getInstance().getPlayBrightness());
        }

        nightModeCoverView = view.findViewById(R.id.night_mode_cover_view);
        nightModeCoverView.setVisibility(View.GONE);
        textureView = view.findViewById(R.id.texture);
        textureView.setSurfaceTextureListener(this);

        // When the remember option is off, the stored aspect ratio is also reset to 0, so the
        // preference matches the mode actually used.
        if (VideoPreferences.getInstance().isRememberAspectRatio()) {
            displayMode = VideoPreferences.getInstance().getAspectRatio();
        } else {
            displayMode = 0;
            VideoPreferences.getInstance().setAspectRatio(displayMode);
        }
        // Hides the texture view until the first prepared event sizes it.
        resetVideoLayout();
        // Syncs the subtitle view with the current play state directly, because no state event has
        // arrived yet.
        this.onMediaPlayStateChanged(MusicStateEvent.create(PlayerController.getInstance().isPlaying2(), MediaItem.TYPE_VIDEO));
        currentItem = PlayerController.getInstance().getCurrentItem();
        // On the first video ever played, the help fragment opens once and the preference records
        // that it was shown.
        if (VideoPreferences.getInstance().isFirstTimeVideo()) {
            VideoPreferences.getInstance().markFirstTimeVideoDone();
            openSettingsFragment();
        }
        SleepTimer.getInstance().addListener(this);
        // When the remember option is off, subtitle styling is reset each time the screen is
        // built: white text, size 16 sp, alignment 1, full alpha, background and border color 0,
        // border size 20, and no shadow.
        if (!VideoPreferences.getInstance().isRememberSubtitleSetting()) {
            VideoPreferences.getInstance().setSubtitleColor(Color.WHITE);
            VideoPreferences.getInstance().setSubtitleSize(14 + 2);
            VideoPreferences.getInstance().setSubtitleAlignment(1);
            VideoPreferences.getInstance().setSubtitleAlpha(1.0f);
            VideoPreferences.getInstance().setSubtitleBackgroundColor(0);
            VideoPreferences.getInstance().setSubtitleBackgroundAlpha(1.0f);
            VideoPreferences.getInstance().setSubtitleBorderColor(0);
            VideoPreferences.getInstance().setSubtitleBorderSize(20);
            VideoPreferences.getInstance().setSubtitleShadowEnable(false);
        }
        // Applies the stored or just-reset styling to the views, then loads the subtitle for the
        // current item.
        this.onSubtitleSettingChanged(SubtitleSettingChangedEvent.create());
        updateSubtitle();
        registerHomeReceiver();
        registerBatteryReceiver();
        // Arms finishWhenUnpermitted, so onResume finishes the screen if the permission is still
        // missing after the dialog.
        if (openWithPermission) {
            VideoDialogs.showOpenVideoPermissionDialog(this);
            finishWhenUnpermitted = true;
        }
    }




    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    /**
     * Reads the launch flags before the layout is inflated; if there is no intent, the field
     * initial values stay in place.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        if (getIntent() != null) {
            autoPlay = getIntent().getBooleanExtra(KEY_AUTO_PLAY, true);
            playAsAudio = getIntent().getBooleanExtra(KEY_FROM_VIDEO_PLAY_AS_AUDIO, false);
            closeMute = getIntent().getBooleanExtra(KEY_CLOSE_MUTE, false);
            fromFloat = getIntent().getBooleanExtra(KEY_FROM_FLOAT, false);
            openWithPermission = getIntent().getBooleanExtra(KEY_OPEN_WITH_PERMISSION, false);
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public boolean isImmersiveNavigationBar() {
        return true;
    }

    /**
     * Called with the item passed to loadData. onPause passes null, so only the playlist file is
     * refreshed and an empty list comes back; onMediaPrepared passes the item, so its bookmarks
     * are queried by path.
     */
    @Override
    protected Object loadDataInBackgroundThread(Object data) {
        String text = PlaylistFileUtil.serialize(PlayerController.getInstance().getPlaylist(false));
        try {
            // The file is rewritten only when the serialized text differs from the last text
            // written. Since playlistText starts empty, the first non-empty playlist is always
            // written.
            if (!text.equals(playlistText)) {
                playlistText = text;
                PlaylistFileUtil.writeFile(this, "TempList.txt", playlistText);
            }
        } catch (Exception e) {
            Logger.log("字符串为空");
        }

        List bookmarks = new ArrayList<>();
        if (data != null) {
            bookmarks = MediaLibrary.queryBookmarks(((MediaItem) data).getPath());
        }
        return bookmarks;
    }

    /**
     * Request 10119 marks a return from overlay settings for onRestart. Request 111 reloads
     * subtitles once all-files access has been granted on Android R or later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10119) {
            // 从overlay设置返回
            returnedFromSettings = true;
        }
        if (
                requestCode == 111 &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        Environment.isExternalStorageManager()
        ) {
            if (Environment.isExternalStorageManager()) {
                updateSubtitle();
            }
        }
    }

    /**
     * A back-stack entry is popped first. Otherwise the controller may consume the press, and only
     * if it does not does the default handling run and finish the screen.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (!videoController.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Caches the orientation, forwards the change to the controller, and re-fits the texture view
     * for landscape or portrait; other orientation values skip the resize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoController.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoViewHelper.updateLayoutSize(this, textureView, displayMode, true);
        }
    }

    /**
     * Dispatches messages by type. A display refresh resets the zoom only before the first
     * prepared event, through firstLoad. Unknown types are ignored.
     */
    @Override
    public void onCustomEvent(Object msg) {
        if (msg instanceof SubtitleTextEvent) {
            SubtitleTextEvent event = (SubtitleTextEvent) msg;
            subtitleView.setSubtitleText(event.getText());
        } else if (msg instanceof TimedTextTrackEvent) {
            onSubtitleSettingChanged(SubtitleSettingChangedEvent.create());
        } else if (msg instanceof DisplayRefreshEvent) {
            this.applyDisplayMode(this.displayMode, firstLoad, false);
        } else if (msg instanceof ControlOnEvent) {
            videoController.setControlEnabled(true);
        } else if (msg instanceof ControlOffEvent) {
            videoController.setControlEnabled(false);
        } else if (msg instanceof ControlValueEvent) {
            ControlValueEvent event = (ControlValueEvent) msg;
            videoController.updateControlValue(event.getValue());
        } else if (msg instanceof SubtitleBoundsEvent) {
            SubtitleBoundsEvent boundsEvent = (SubtitleBoundsEvent) msg;
            subtitleDragLayout.setBounds(
                    boundsEvent.getLeft(),
                    boundsEvent.getTop(),
                    boundsEvent.getRight(),
                    boundsEvent.getBottom()
            );
        }
    }


    /**
     * Only results of a load for an item are applied; the load from onPause, whose param is null,
     * is ignored.
     */
    @Override
    protected void onDataLoaded(Object param, Object data) {
        if (param != null) {
            this.setVideoBookmarks((List) data);
        }
    }

    /**
     * Undoes bindView: stops or hands off playback, releases the controller, removes the sleep
     * listener and unregisters both receivers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopOnExit();
        videoController.release();
        SleepTimer.getInstance().removeListener(this);
        unregisterHomeReceiver();
        unregisterBatteryReceiver();
    }

    /**
     * Volume keys are consumed here, so the default volume handling does not run. An open menu
     * fragment adjusts the volume if there is one; otherwise the controller does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (this.findControllerFragment() != null && findControllerFragment() instanceof VideoPlayMenuFragment) {
                ((VideoPlayMenuFragment) findControllerFragment()).adjustVolume(true);
            } else {
                videoController.adjustVolume(true);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (findControllerFragment() != null && findControllerFragment() instanceof VideoPlayMenuFragment) {
                ((VideoPlayMenuFragment) findControllerFragment()).adjustVolume(false);
            } else {
                videoController.adjustVolume(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the screen as not resumed and refreshes the playlist file. On Android N and later,
     * playback is paused only when the saved multi-window flag is set but the activity has left
     * multi-window mode; the flag is then cleared. Before N, a playing video is always paused and
     * marked for resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        loadData(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isMultiWindowMode()) {
                if (!isInMultiWindowMode()) {
                    setInMultiWindowMode(false);
                    if (PlayerController.getInstance().isPlaying2()) {
                        resumePlayback = true;
                        PlayerController.getInstance().pause2();
                    }
                    setBackgroundPaused(false);
                }
            }
        } else {
            if (PlayerController.getInstance().isPlaying2()) {
                resumePlayback = true;
                PlayerController.getInstance().pause2();
            }
        }
    }

    /**
     * Any result for request 10001 finishes the screen, whatever permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10001) {
            this.finish();
        }
    }

    /**
     * Continues only after returning from overlay settings while the float dialog was shown. It
     * clears that dialog flag and, 500 ms later, enables floating and clears returnedFromSettings
     * if the permission is now granted; otherwise returnedFromSettings stays set.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (returnedFromSettings && OverlayPermissionHelper.isFloatDialogShown()) {
            OverlayPermissionHelper.setFloatDialogShown(false);
        } else {
            return;
        }

        getContentView().postDelayed(() -> {
            if (OverlayPermissionHelper.checkOverlayPermission(VideoPlayActivity.this)) {
                PlayerController.getInstance().setFloatingEnabled(true);
                returnedFromSettings = false;
            }
        }, 500);
    }

    /**
     * Rebuilds the queue from TempList.txt on the background executor. The saved index picks the
     * item that gets the saved progress before the list goes to the controller; for example,
     * position 3 with progress 42000 makes item 3 start at 42000 ms. The multi-window flag and
     * playlist tag are restored right away, and any exception while setting this up is logged.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                                               @Override
                                               public void run() {
                                                   PlayerManager.getInstance().setPlayerType(MediaItem.TYPE_VIDEO);
                                                   String text = PlaylistFileUtil.readFile(VideoPlayActivity.this, "TempList.txt");
                                                   // An empty or missing file leaves the controller's
                                                   // playlist unchanged.
                                                   if (!TextUtils.isEmpty(text)) {
                                                       List playlist = PlaylistFileUtil.deserialize(text);
                                                       int index = savedInstanceState.getInt("position");
                                                       int savedPlayPosition = savedInstanceState.getInt("progress");
                                                       if (!ListUtil.isEmpty(playlist)) {
                                                           ((MediaItem) playlist.get(index)).setPlayPosition(savedPlayPosition);
                                                       }
                                                       PlayerController.getInstance().setPlaylist(playlist, index);
                                                   }
                                               }
                                           }

            );
            setInMultiWindowMode(savedInstanceState.getBoolean("isInMultiWindowMode"));
            PlayerController.getInstance().setCurrentTag(savedInstanceState.getString("playlistName", ""));
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Finishes first when permission was required and is still missing. Otherwise it offers the
     * auto-play dialog and then clears the ask preference, re-arms background handling, restarts
     * playback this screen paused, unmutes after a float launch with closeMute, and syncs an open
     * menu's volume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (finishWhenUnpermitted && !PermissionUtil.hasVideoPermission(this)) {
            finish();
            return;
        }
        resumed = true;
        if (
                resumeAfterBackground &&
                        VideoPreferences.getInstance().isAskAutoPlay() &&
                        OverlayPermissionHelper.checkOverlayPermission(this)
        ) {
            VideoDialogs.showAutoPlayDialog(this);
            VideoPreferences.getInstance().setAskAutoPlay(false);
        }
        backgroundPlayed = false;
        if (resumePlayback) {
            resumePlayback = false;
            PlayerController.getInstance().play();
        }
        if (closeMute) {
            PlayerController.getInstance().setMute(false);
        }
        BaseFragment controllerFragment = findControllerFragment();
        if (controllerFragment != null && controllerFragment instanceof VideoPlayMenuFragment) {
            ((VideoPlayMenuFragment) controllerFragment).updateVolume(VolumeEvent.create(PlaybackManager.getInstance().getVolume()));
        }
    }

    /**
     * Saves the keys that onRestoreInstanceState reads back; the progress is stored as an int.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("position", PlayerController.getInstance().getQueueIndex());
            outState.putInt("progress", PlayerController.getInstance().getPosition());
            outState.putBoolean("isInMultiWindowMode", isMultiWindowMode());
            outState.putString("playlistName", PlayerController.getInstance().getCurrentTag());
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Saves progress, or 0 after completion. Playback is paused for a later resume only when the
     * display state is 1 and the app reports no started activities; in every other case nothing
     * more happens.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PlayerController.getInstance().saveProgress(
                completed ? 0 : PlayerController.getInstance().getPosition(),
                "VideoPlayerActivity"
        );

        if (PlayerController.getInstance().getDisplay().getState() != 1 ||
                AppContext.getInstance().getStartedCount() != 0) {
        } else {
            if (PlayerController.getInstance().isPlaying2()) {
                resumePlayback = true;
                PlayerController.getInstance().pause2();
            }
            setBackgroundPaused(false);
        }
    }


    /**
     * Gives the player a Surface wrapping the new texture, then runs the prepared handling as a
     * non-player event so the view is sized and shown. A float launch starts playback once and
     * then clears fromFloat.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.fromSurface(new Surface(surface)), true);

        onMediaPrepared(MediaPreparedEvent.create(PlayerController.getInstance().getCurrentItem(), false));

        if (this.isFromFloat()) {
            PlayerController.getInstance().play();
            this.setFromFloat(false);
        }
        if (!PlayerManager.getInstance().isPlaying() && playAsAudio) {
            PlayerManager.getInstance().setCurrentIndex(PlayerManager.getInstance().getDuration(), false);
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself; nothing else holds it
     * here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * When focus returns, full-screen UI is applied only while the overlay controls are hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && videoOverlayView != null) {
            VideoViewHelper.setFullscreenUi(this, !videoOverlayView.isOverlayVisible());
        }
    }

    /**
     * Same replacement as addControllerFragment, but can add the change to the back stack, which
     * onBackPressed pops before it asks the controller.
     */
    @Override
    public void openFragment(CommonFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
