package com.prisario.music.model.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import app.player.AudioController;
import app.player.PlayerController;
import app.player.SleepTimer;
import app.player.common.VideoPreferences;
import app.subtitle.BookmarkPanel;
import app.subtitle.DoubleSpeedOverlay;
import app.subtitle.EqualizerOverlay;
import app.subtitle.FastForwardOverlay;
import app.subtitle.FastSeekOverlay;
import app.subtitle.FramePreviewOverlay;
import app.subtitle.QueueOverlay;
import app.subtitle.RewindOverlay;
import app.subtitle.SleepOverlay;
import app.subtitle.SubtitleSettingOverlay;
import app.subtitle.VolumeTipPanel;
import app.subtitle.ZoomTipPanel;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.model.video.VideoABView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.music.activity.video.VideoPlayActivity;

import control.ControlOffEvent;
import control.ControlOnEvent;
import control.ControlValueEvent;

import display.ControllerTouchEvent;

import executor.BackgroundExecutor;

import player2.MediaNativeUtil;

import util.MainHandler;
import util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The video screen's controls: taps, double taps, long presses, swipes and pinches on the
 * surface layer, and the panels shown over the video (seek preview, fast seek, volume, zoom,
 * queue, double speed, sleep cover, and the subtitle, equalizer and bookmark panels of the
 * player's menu). Swiping sideways seeks; up and down changes the brightness on the left half
 * and the volume on the right half.
 */
public class VideoController {
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f};
    /** Brightness change for a swipe over the whole height. */
    private static final float BRIGHTNESS_PER_HEIGHT = 1.0f;

    private final VideoPlayActivity activity;
    private final VideoOverlayView overlayView;
    private final VideoDisplayView displayView;
    private final VideoABView abView;
    private final SurfaceOverlayView surfaceView;

    private FastSeekOverlay fastSeekOverlay;
    private FastForwardOverlay fastForwardOverlay;
    private RewindOverlay rewindOverlay;
    private ZoomTipPanel zoomTipPanel;
    private VolumeTipPanel volumeTipPanel;
    private FramePreviewOverlay framePreviewOverlay;
    private QueueOverlay queueOverlay;
    private SleepOverlay sleepOverlay;
    private DoubleSpeedOverlay doubleSpeedOverlay;
    private SubtitleSettingOverlay subtitleOverlay;
    private EqualizerOverlay equalizerOverlay;
    private BookmarkPanel bookmarkPanel;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean locked;
    private boolean seeking;
    private boolean playerFlag;
    private float speedValue = 1.0f;
    /** 0 none, 1 seeking sideways, 2 brightness, 3 volume, for the current swipe. */
    private int swipeMode;
    private float swipeVolume;
    private boolean longPressing;
    private boolean scaling;
    private long previewRequest;

    public VideoController(VideoPlayActivity activity, VideoOverlayView overlayView, VideoDisplayView displayView,
                           VideoABView abView, SurfaceOverlayView surfaceView) {
        this.activity = activity;
        this.overlayView = overlayView;
        this.displayView = displayView;
        this.abView = abView;
        this.surfaceView = surfaceView;
    }

    /** Connects the views and the gestures. */
    public void init() {
        overlayView.setController(this);
        overlayView.setDisplayView(displayView);
        gestureDetector = new GestureDetector(activity, new GestureListener());
        gestureDetector.setIsLongpressEnabled(true);
        scaleDetector = new ScaleGestureDetector(activity, new ScaleListener());
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSurfaceTouch(event);
            }
        });
        refreshDisplay();
    }

    /** Disconnects the views and closes every panel. */
    public void release() {
        surfaceView.setOnTouchListener(null);
        overlayView.setController(null);
        dismissPanels();
        if (sleepOverlay != null) {
            sleepOverlay.dismiss();
        }
        if (bookmarkPanel != null) {
            bookmarkPanel.onPause();
        }
    }

    private void dismissPanels() {
        if (queueOverlay != null) {
            queueOverlay.dismiss();
        }
        if (subtitleOverlay != null) {
            subtitleOverlay.dismiss();
        }
        if (equalizerOverlay != null) {
            equalizerOverlay.dismiss();
        }
        if (bookmarkPanel != null) {
            bookmarkPanel.dismiss();
        }
        if (framePreviewOverlay != null) {
            framePreviewOverlay.dismiss();
        }
        if (fastSeekOverlay != null) {
            fastSeekOverlay.reset();
        }
        if (doubleSpeedOverlay != null) {
            doubleSpeedOverlay.stopDoubleSpeed();
        }
    }

    // ---- touches -------------------------------------------------------------------------------

    private boolean onSurfaceTouch(MotionEvent event) {
        AudioController.getInstance().postCustomEvent(new ControllerTouchEvent());
        if (!locked) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (swipeMode == 1) {
                overlayView.seekByGesture(event, 0);
            } else if (swipeMode == 2) {
                AudioController.getInstance().postCustomEvent(new ControlOffEvent());
            }
            swipeMode = 0;
            scaling = false;
            if (longPressing) {
                longPressing = false;
                if (doubleSpeedOverlay != null) {
                    doubleSpeedOverlay.stopDoubleSpeed();
                }
            }
        }
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            overlayView.toggleControls();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (locked) {
                return true;
            }
            float x = e.getX();
            int width = surfaceView.getWidth();
            if (!VideoPreferences.getInstance().isDoubleTap() || width <= 0 || (x > width / 3f && x < width * 2 / 3f)) {
                togglePlay();
            } else if (x <= width / 3f) {
                rewindByTap();
            } else {
                forwardByTap();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (locked || scaling || !VideoPreferences.getInstance().isLongPressSpeed()
                    || !PlayerController.getInstance().isPlaying2()) {
                return;
            }
            longPressing = true;
            if (doubleSpeedOverlay == null) {
                doubleSpeedOverlay = new DoubleSpeedOverlay(activity);
            }
            doubleSpeedOverlay.show();
            doubleSpeedOverlay.startDoubleSpeed();
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
            if (locked || scaling || longPressing || down == null) {
                return false;
            }
            if (swipeMode == 0) {
                boolean sideways = Math.abs(distanceX) > Math.abs(distanceY);
                if (sideways && VideoPreferences.getInstance().isEnableGestureControlSeek()) {
                    swipeMode = 1;
                } else if (!sideways && down.getX() < surfaceView.getWidth() / 2f
                        && VideoPreferences.getInstance().isEnableGestureControlBrightness()) {
                    swipeMode = 2;
                    AudioController.getInstance().postCustomEvent(new ControlOnEvent());
                } else if (!sideways && VideoPreferences.getInstance().isEnableGestureControlVolume()) {
                    swipeMode = 3;
                    swipeVolume = app.player.PlaybackManager.getInstance().getVolume();
                } else {
                    return false;
                }
            }
            int height = Math.max(1, surfaceView.getHeight());
            if (swipeMode == 1) {
                overlayView.seekByGesture(move, -distanceX);
            } else if (swipeMode == 2) {
                float brightness = getBrightness() + distanceY / height * BRIGHTNESS_PER_HEIGHT;
                setBrightness(activity, brightness);
                AudioController.getInstance().postCustomEvent(new ControlValueEvent(Math.round(getBrightness() * 100)));
            } else if (swipeMode == 3) {
                int max = app.player.PlaybackManager.getInstance().getMaxVolume();
                swipeVolume += distanceY / height * max;
                swipeVolume = Math.max(0, Math.min(max, swipeVolume));
                showVolumePanel().showVolume(Math.round(swipeVolume));
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = Math.max(0.25f, Math.min(4f, activity.getZoomScale() * detector.getScaleFactor()));
            activity.setZoomScale(scale);
            activity.applyZoom(scale);
            zoomPanel().show();
            zoomPanel().showZoomPercent(scale);
            return true;
        }
    }

    private int getFastStepSeconds() {
        int[] steps = activity.getResources().getIntArray(R.array.fast_time);
        int index = VideoPreferences.getInstance().getFastForwardTime();
        return steps[Math.max(0, Math.min(index, steps.length - 1))];
    }

    private void forwardByTap() {
        if (fastForwardOverlay == null) {
            fastForwardOverlay = new FastForwardOverlay(activity);
        }
        fastForwardOverlay.show();
        if (fastForwardOverlay.fastForward()) {
            PlayerController.getInstance().seekBy(getFastStepSeconds() * 1000);
        }
    }

    private void rewindByTap() {
        if (rewindOverlay == null) {
            rewindOverlay = new RewindOverlay(activity);
        }
        rewindOverlay.show();
        rewindOverlay.rewind();
        PlayerController.getInstance().seekBy(-getFastStepSeconds() * 1000);
    }

    // ---- playback ------------------------------------------------------------------------------

    public void togglePlay() {
        PlayerController.getInstance().togglePlayPause();
    }

    // ---- panels of the player's menu ----------------------------------------------------------

    /** The subtitle panel: style, offset, and a local or downloaded subtitle file. */
    public void showSubtitleSetting() {
        if (subtitleOverlay == null) {
            subtitleOverlay = new SubtitleSettingOverlay(activity);
        }
        overlayView.hideControls(true);
        subtitleOverlay.show();
    }

    /** The audio effect panel: equalizer, presets, bass, virtualizer, reverb and balance. */
    public void showEqualizer() {
        if (equalizerOverlay == null) {
            equalizerOverlay = new EqualizerOverlay(activity);
        }
        overlayView.hideControls(true);
        equalizerOverlay.show();
    }

    /**
     * The bookmark panel of the playing video. It follows the bookmark events from its creation
     * until the controller is released.
     */
    public void showBookmarks() {
        if (bookmarkPanel == null) {
            bookmarkPanel = new BookmarkPanel(activity);
            bookmarkPanel.onResume();
        }
        overlayView.hideControls(true);
        bookmarkPanel.show();
    }

    /** Leaving the player: playback is paused and the panels close. */
    public void exit() {
        dismissPanels();
        if (PlayerController.getInstance().isPlaying2()) {
            PlayerController.getInstance().pause2();
        }
    }

    /** Whether the video player holds an item it plays or can resume. */
    public boolean isPlaybackActive() {
        return !PlayerController.getInstance().isIdle() || PlayerController.getInstance().isPlaying2();
    }

    public boolean isVideoPlaying() {
        return PlayerController.getInstance().isPlaying2() && PlayerController.getInstance().getCurrentItem().isVideo();
    }

    /** Shows how long the current item has left (used while a sleep timer waits for it). */
    public void updateProgress() {
        overlayView.showTimingText();
    }

    /** A mark kept per item: false while the new item has not rendered its first frame. */
    public void setPlayerFlag(boolean flag) {
        playerFlag = flag;
        if (flag && (sleepOverlay == null || !sleepOverlay.isShowing())) {
            overlayView.restoreControls(false);
        }
    }

    public boolean isPlayerFlag() {
        return playerFlag;
    }

    // ---- sleep timer ---------------------------------------------------------------------------

    /** Shows the time the sleep timer has left, or hides it when no countdown runs. */
    public void onTimerTick() {
        SleepTimer timer = SleepTimer.getInstance();
        overlayView.showTimingAt(timer.getState() == 0 ? View.VISIBLE : View.GONE, timer.getRemainingTime());
    }

    /** Time is up: the screen is covered until the user taps it. */
    public void onTimerFinished() {
        overlayView.showTimingAt(View.GONE, 0);
        if (sleepOverlay == null) {
            sleepOverlay = new SleepOverlay(activity);
        }
        sleepOverlay.show();
    }

    // ---- display -------------------------------------------------------------------------------

    /** Switches between portrait and landscape. */
    public void toggleScreenMode() {
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public void setDisplayMode(int displayMode, boolean showTip) {
        overlayView.updateRatio(displayMode, showTip);
    }

    /** A new item: the A-B bar and the ratio button follow it. */
    public void refreshDisplay() {
        abView.refresh();
        overlayView.updateRatio(activity.getDisplayMode(), false);
    }

    public void showScaleTip(String text) {
        zoomPanel().show();
        zoomPanel().showText(text);
    }

    private ZoomTipPanel zoomPanel() {
        if (zoomTipPanel == null) {
            zoomTipPanel = new ZoomTipPanel(activity);
        }
        return zoomTipPanel;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (queueOverlay != null) {
            queueOverlay.onConfigurationChanged(newConfig);
        }
        if (subtitleOverlay != null) {
            subtitleOverlay.onConfigurationChanged(newConfig);
        }
        if (equalizerOverlay != null) {
            equalizerOverlay.onConfigurationChanged(newConfig);
        }
        if (bookmarkPanel != null) {
            bookmarkPanel.onConfigurationChanged(newConfig);
        }
        if (volumeTipPanel != null) {
            volumeTipPanel.onConfigurationChanged(newConfig);
        }
        if (framePreviewOverlay != null) {
            framePreviewOverlay.onConfigurationChanged(newConfig);
        }
        if (doubleSpeedOverlay != null) {
            doubleSpeedOverlay.onConfigurationChanged(newConfig);
        }
        abView.refresh();
    }

    /** Back closes the first-run help or an open panel first; while locked it is ignored. */
    public boolean handleBackPressed() {
        if (activity.findControllerFragment() != null) {
            activity.removeControllerFragment();
            return true;
        }
        if (queueOverlay != null && queueOverlay.isShowing()) {
            queueOverlay.dismiss();
            return true;
        }
        if (locked) {
            ToastUtil.show(activity, R.string.video_controls_locked);
            return true;
        }
        return false;
    }

    // ---- speed, queue, lock --------------------------------------------------------------------

    public void setSpeedValue(float speed) {
        speedValue = speed;
    }

    /** Lists the playback speeds; the pick is applied (and kept when speeds are remembered). */
    public void showSpeedMenu() {
        String[] names = new String[SPEEDS.length];
        int checked = 2;
        for (int i = 0; i < SPEEDS.length; i++) {
            names[i] = String.format(Locale.US, "%sx", SPEEDS[i]);
            if (Math.abs(SPEEDS[i] - speedValue) < 0.01f) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        speedValue = SPEEDS[which];
                        PlayerController.getInstance().setSpeed(speedValue, VideoPreferences.getInstance().isPlaySpeedSave());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showQueue() {
        if (queueOverlay == null) {
            queueOverlay = new QueueOverlay(activity);
        }
        overlayView.hideControls(true);
        queueOverlay.show();
    }

    /** Locks or unlocks the controls; with showTip a toast says so. */
    public void setLockedState(boolean lock, boolean showTip) {
        locked = lock;
        overlayView.setLocked(lock);
        if (showTip) {
            ToastUtil.show(activity, (int) (lock ? R.string.video_controls_locked : R.string.video_controls_unlocked));
        }
    }

    public boolean isLocked() {
        return locked;
    }

    // ---- seek bar preview ----------------------------------------------------------------------

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
        if (!seeking && framePreviewOverlay != null) {
            framePreviewOverlay.dismiss();
        }
    }

    public void updateSeekThumb(float x) {
        if (seeking && framePreviewOverlay != null && framePreviewOverlay.isShowing()) {
            framePreviewOverlay.updatePosition(x);
        }
    }

    /**
     * Shows the frame at the dragged position above the seek bar. Frames are read in the
     * background; only the newest request is shown.
     */
    public void previewSeek(final MediaItem item, final int progress) {
        if (item == null || !item.isVideo() || item.getSourceType() == 2) {
            return;
        }
        if (framePreviewOverlay == null) {
            framePreviewOverlay = new FramePreviewOverlay(activity, overlayView);
        }
        framePreviewOverlay.show();
        framePreviewOverlay.updateProgress(item, progress);
        final long request = ++previewRequest;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (request != previewRequest) {
                    return;
                }
                final Bitmap frame = readFrame(item, progress, 320);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (request == previewRequest && framePreviewOverlay != null) {
                            framePreviewOverlay.setFrameBitmap(frame);
                        }
                    }
                });
            }
        });
    }

    /** Steps the position of the video; the fast seek panel shows the step. */
    public void fastSeek(boolean forward, int count) {
        if (fastSeekOverlay == null) {
            fastSeekOverlay = new FastSeekOverlay(activity);
        }
        fastSeekOverlay.show();
        fastSeekOverlay.seekBy(forward, count);
    }

    /** Saves the frame shown now as a picture in Pictures/VideoCapture. */
    public void capture(final MediaItem item) {
        if (item == null) {
            return;
        }
        final int position = PlayerController.getInstance().getPosition();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = readFrame(item, position, 0);
                final String path = frame == null ? null : saveFrame(frame, item);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (path == null) {
                            ToastUtil.show(activity, R.string.video_capture_failed);
                        } else {
                            ToastUtil.show(activity, activity.getString(R.string.video_capture_saved, path));
                        }
                    }
                });
            }
        });
    }

    /** The frame at the position, scaled to the width when it is above 0; null when unreadable. */
    private static Bitmap readFrame(MediaItem item, int position, int width) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            MediaNativeUtil.setDataSource(retriever, item);
            Bitmap frame = retriever.getFrameAtTime(position * 1000L,
                    width > 0 ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame != null && width > 0 && frame.getWidth() > width) {
                int height = Math.round(frame.getHeight() * (width / (float) frame.getWidth()));
                frame = Bitmap.createScaledBitmap(frame, width, Math.max(1, height), true);
            }
            return frame;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    private static String saveFrame(Bitmap frame, MediaItem item) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VideoCapture");
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        String base = new File(item.getPath()).getName();
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        File file = new File(folder, base + "_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // written already
                }
            }
        }
    }

    // ---- brightness, volume and gesture controls -----------------------------------------------

    private float getBrightness() {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        return brightness < 0 ? 0.5f : brightness;
    }

    /** Sets the window brightness (0..1); it is kept when the brightness is remembered. */
    public void setBrightness(Activity target, float brightness) {
        float value = Math.max(0.01f, Math.min(1f, brightness));
        WindowManager.LayoutParams params = target.getWindow().getAttributes();
        params.screenBrightness = value;
        target.getWindow().setAttributes(params);
        if (VideoPreferences.getInstance().isRememberBrightness()) {
            VideoPreferences.getInstance().setPlayBrightness(value);
        }
    }

    /** One volume step up or down, shown on the volume panel. */
    public void adjustVolume(boolean up) {
        showVolumePanel().adjustVolume(up);
    }

    private VolumeTipPanel showVolumePanel() {
        if (volumeTipPanel == null) {
            volumeTipPanel = new VolumeTipPanel(activity);
        }
        volumeTipPanel.show();
        return volumeTipPanel;
    }

    /** The brightness control of the swipe appears or disappears. */
    public void setControlEnabled(boolean enabled) {
        if (enabled) {
            zoomPanel().show();
        } else if (zoomTipPanel != null) {
            zoomTipPanel.onDismiss();
        }
    }

    /** The brightness control shows the value (percent). */
    public void updateControlValue(int value) {
        zoomPanel().show();
        zoomPanel().showText(value + "%");
    }
}
