/*
 * Drives the video player's on-screen control overlay: it inflates the controller layout, binds
 * its buttons, seek bars, time labels and side panels, and keeps them in step with playback. State
 * arrives in two ways. While the view is attached, the handlers marked @Subscribe receive bus
 * events and onCustomEvent receives AudioController events. onAttachedToWindow also calls the same
 * handlers once by hand to catch up with PlayerController. The flags overlayVisible and
 * controlsHidden, together with the controller's lock state, decide whether showControls,
 * hideControls, hideBottomControls or restoreBottomPanel applies. A shared hideOverlayTask is
 * rescheduled 3000 ms ahead after touches and shows. Layout changes are reported to
 * AudioController as DisplayRegion events.
 */
package com.prisario.music.model.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.subtitle.ViewGroupAnimator;

import buffering.BufferingPercentEvent;

import app.bus.Subscribe;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.mediaplayer.model.video.ContinuePlayView;
import com.prisario.mediaplayer.model.video.VideoABView;
import com.prisario.mediaplayer.model.video.VideoDisplayView;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseActivityCallback;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import app.player.common.MediaItemUtils;
import app.player.common.OverlayPermissionHelper;
import app.player.common.TimeFormatter;
import app.player.common.VideoPreferences;
import app.player.common.VideoViewHelper;

import res.DrawableLoader;

import display.ControllerTouchEvent;
import display.DisplayRegion;

import app.bus.EventBus;

import events.ABSelectedEvent;
import playerevents.AbRepeatEvent;
import events.FastForwardChangedEvent;
import event.MediaPreparedEvent;
import event.MusicProgressEvent;
import playback.MusicStateEvent;
import playerevents.SpeedEvent;
import events.VolumeChangedEvent;

import app.drawable.WindowInsetsHelper;

import java.util.List;

import music.MusicChangedEvent;

import app.player.menu.VideoPlayMenuFragment;

import app.player.AudioController;
import app.player.PlaybackManager;
import app.player.PlayerController;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import touch.RepeatTouchListener;

import executor.BackgroundExecutor;
import app.drawable.ClickThrottle;
import util.ColorUtil;
import util.DensityUtil;
import util.DeviceUtil;
import util.ScreenUtils;
import util.ToastUtil;

public class VideoOverlayView extends FrameLayout implements ThemeTagListener, BaseActivityCallback, View.OnClickListener,
        RepeatTouchListener.RepeatListener, SeekBar2.OnSeekBarChangeListener {
    /**
     * True while the full overlay is shown. showControls and restoreControls set it and
     * hideControls clears it. onClick and toggleControls read it to decide whether a tap performs
     * an action or only reveals the controls.
     */
    private boolean overlayVisible = false;
    /**
     * True while hideBottomControls has put the overlay into its reduced bottom-only state.
     * restoreControls and restoreBottomPanel clear it, and while it is set updateDisplayRegion
     * reports a top bar height of 0.
     */
    private boolean controlsHidden = false;
    /**
     * Remembers the last setABViewVisible choice, so that tapping the locked button can bring the
     * A-B view back after locking hid it.
     */
    private boolean abViewShown = false;
    /**
     * Parallel to ratioNameIds: index i is one display mode. updateRatio reads both arrays, and
     * the scale button wraps around at their length of eight.
     */
    private int[] ratioIconIds;
    private int[] ratioNameIds;

    /**
     * Obtained by casting the constructor's context, so this view can only be inflated inside a
     * VideoPlayActivity; any other context throws ClassCastException.
     */
    private VideoPlayActivity activity;
    private MediaItem mediaItem;
    private VideoController controller;
    private VideoDisplayView displayView;

    /**
     * Animates the overlay's panels in and out as a group. showAll, hideAll, showBottom and
     * hideBottom are the animated paths, and cancelAnimations runs before any new hide is
     * scheduled.
     */
    private ViewGroupAnimator overlayHelper;
    private View leftPanel, topPanel;
    private View rightPanel;
    private ConstraintLayout bottomPanel;
    /**
     * Container for the A-B controls at the bottom. It is hidden while the user drags the seek bar
     * and shown again when the drag ends.
     */
    private final View abBottomContainer;
    private View bottomController;
    private final VideoABView abView;

    private TextView titleView;
    private TextView currentTimeView, maxTimeView;
    private TextView residueTimeView;
    private ViewSwitcher timeSwitcher;
    private TextView landResidueTimeView;
    private ViewSwitcher landTimeSwitcher;
    private TextView landCurrentTimeView, landMaxTimeView;
    private TextView speedView, landSpeedView;
    private SeekBar2 seekBar, bufferSeekBar;
    private ImageView playButton, lockedButton, rewindButton, fastForwardButton, volumeButton;
    private LinearLayout timingContainer;
    private ImageView timingIcon;
    private TextView timingText;
    private ImageView rotateButton, scaleButton, floatButton;
    private ContinuePlayView continuePlayView;
    /**
     * Holds the last values measured by updateDisplayRegion and posted in a DisplayRegion event.
     */
    private int topBarHeight;
    private int locationOffsetY;



    /**
     * 设置视频书签
     */
    public void setVideoBookmarks(List<VideoBookmark> list) {
        seekBar.setTagPoints(list);
    }

    /**
     * Shared hide timer. It is posted with a 3000 ms delay by showControls, play clicks, touch
     * release and controller touches, and removed on touch down, pause, hide and cancelHideTask,
     * so at most one pending copy is intended at a time.
     */
    private Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            VideoViewHelper.setFullscreenUi(activity, true);
            hideControls(true);
        }
    };

    /**
     * Flips the stored time-display index between 0 and 1, for example 0 becomes 1, and advances
     * whichever switcher the user tapped. The other switcher catches up later through
     * updateTimeSwitchers.
     */
    private void toggleTimeSwitcher(boolean isLandscape) {
        int currentIndex = VideoPreferences.getInstance().getPlayTimeShowIndex();
        int newIndex = currentIndex == 0 ? 1 : 0;
        VideoPreferences.getInstance().setPlayTimeShowIndex(newIndex);
        (isLandscape ? landTimeSwitcher : timeSwitcher).showNext();
    }

    /**
     * Exactly one of the two time switchers is visible at a time: the landscape one when
     * isLandscape is true, the portrait one otherwise.
     */
    private void updateTimeSwitchers(boolean isLandscape) {
        landTimeSwitcher.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        timeSwitcher.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        // the visible switcher takes over the child shown by the hidden one
        (isLandscape ? landTimeSwitcher : timeSwitcher).setDisplayedChild(
                (isLandscape ? timeSwitcher : landTimeSwitcher).getDisplayedChild());
    }


    /**
     * Reports whether the main seek bar is currently in a seek interaction, as judged by SeekBar2
     * itself.
     */
    public boolean isSeekBarActive() {
        return seekBar.isSeekActive();
    }


    /**
     * Rebuilds the bottom panel's constraints for the seek bar. In landscape it is connected
     * between landCurrentTimeView and landTimeSwitcher; otherwise between the panel and speedView.
     * It is connected to the panel on the third call in both cases. The set is cloned from the
     * live layout first, so other constraints are kept.
     */
    private void applyLandscapeLayout(boolean isLandscape) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(bottomPanel);
        int seekBarId = seekBar.getId();
        if (isLandscape) {
            constraintSet.connect(seekBarId, 6, landCurrentTimeView.getId(), 7, 0);
            constraintSet.connect(seekBarId, 7, landTimeSwitcher.getId(), 6, 0);
        } else {
            constraintSet.connect(seekBarId, 6, bottomPanel.getId(), 6, 0);
            constraintSet.connect(seekBarId, 7, speedView.getId(), 6, 0);
        }
        constraintSet.connect(seekBarId, 3, bottomPanel.getId(), 3, 0);
        constraintSet.applyTo(bottomPanel);

        // Only one current-time label shows at a time, matching the switcher chosen in
        // updateTimeSwitchers at the end.
        landCurrentTimeView.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        currentTimeView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        // When speed change is unsupported on the device, both speed labels stay gone whatever the
        // orientation.
        if (DeviceUtil.isSpeedSupported()) {
            speedView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            landSpeedView.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        } else {
            speedView.setVisibility(View.GONE);
            landSpeedView.setVisibility(View.GONE);
        }

        updateTimeSwitchers(isLandscape);
    }


    /**
     * speedIndex picks the same position in two resource arrays, one of fast-forward icons and one
     * of rewind icons. Each TypedArray is recycled right after use, and an index beyond an array
     * yields resource 0.
     */
    private void updateFastIcons(int speedIndex) {
        TypedArray typedArray = getResources().obtainTypedArray(R.array.forword_id);
        fastForwardButton.setImageResource(typedArray.getResourceId(speedIndex, 0));
        typedArray.recycle();
        TypedArray forwardArray = getResources().obtainTypedArray(R.array.rewind_id);
        rewindButton.setImageResource(forwardArray.getResourceId(speedIndex, 0));
        forwardArray.recycle();
    }

    /**
     * Puts the continue-play view flush with the bottom when the argument is true, otherwise 16 dp
     * above it. For example, at a density of 2.0 it sits 32 px up.
     */
    private void updateContinuePlayMargin(boolean playing) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) continuePlayView.getLayoutParams();
        params.bottomMargin = playing ? 0 : DensityUtil.dp2px(activity, 16.0F);
        continuePlayView.setLayoutParams(params);
    }


    /**
     * Measures the bottom panel and top bar and posts a DisplayRegion to AudioController. When
     * delay is true the measurement waits 100 ms; otherwise it runs at the next opportunity of
     * BackgroundExecutor's handler.
     */
    private void updateDisplayRegion(boolean playing, boolean delay, boolean isLandscape) {
        BackgroundExecutor.getExecutor().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        bottomPanel.getLocationOnScreen(location);
                        // Distance from the bottom panel's top to the screen bottom. For example,
                        // a screen height of 2400 with the panel top at y=2100 gives an offset of
                        // 300.
                        locationOffsetY = ScreenUtils.getScreenHeight(activity) - location[1];
                        topBarHeight = controlsHidden ? 0 : findViewById(R.id.top_bar).getHeight();
                        AudioController.getInstance().postCustomEvent(DisplayRegion.create(playing, topBarHeight, locationOffsetY, isLandscape));
                    }
                }, delay ? 100L : 0L);
    }

    /**
     * True on tablets outside multi-window mode. It decides which of the two speed labels
     * showControls, restoreControls and hideBottomControls toggle.
     */
    private boolean isFullScreenMode() {
        return ScreenUtils.isTablet(activity) && !activity.isMultiWindowMode();
    }

    /**
     * Makes the whole overlay visible. The visibility and animation block only runs on a
     * hidden-to-shown transition. The later steps run on every call and re-arm the hide timer,
     * which makes repeated calls act as a keep-alive.
     */
    public void showControls(boolean animated) {
        if (!overlayVisible) { //显示默认控制布局
            setVisibility(View.VISIBLE);
            topPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            bottomController.setVisibility(View.VISIBLE);
            (isFullScreenMode() ? landSpeedView : speedView).setVisibility(DeviceUtil.isSpeedSupported() ? View.VISIBLE : View.GONE);
            leftPanel.setVisibility(VISIBLE);
            rightPanel.setVisibility(VISIBLE);
            abView.setTipsBarVisibility(true);

            if (animated) {
                overlayHelper.showAll();
            }
        }

        // Any running hide animation is cancelled and the pending hide is dropped before a fresh
        // one may be posted below. Without this, an earlier timer could hide the overlay just
        // after it was shown.
        overlayVisible = true;
        updateSeekBarLayout();
        overlayHelper.cancelAnimations();
        removeCallbacks(hideOverlayTask);

        // Auto-hide is armed only while playing, so a paused video keeps its controls until the
        // user acts.
        if (PlayerController.getInstance().isPlaying2()) {
            postDelayed(hideOverlayTask, 3000);
        }
        if (null != displayView) {
            displayView.setVisibility(GONE);
        }
        // The region is measured after a 100 ms delay because the panels were just made visible in
        // this call.
        updateContinuePlayMargin(true);
        updateDisplayRegion(true, true, false);
    }


    /**
     * Shows the continue-play prompt only when the activity did not come from the floating window
     * and the resume preference equals 2.
     */
    public void showContinuePlayIfNeeded() {
        if (null != activity && !activity.isFromFloat() && VideoPreferences.getInstance().getResumePlayVideo() == 2) {
            continuePlayView.show();
        }
    }



    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        int progress = seekBar.getProgress();
        if (PlayerController.getInstance().isAbRepeat() && !PlayerController.getInstance().inLoopRange(progress)) {
            PlayerController.getInstance().seekTo(PlayerController.getInstance().getLoopStart());
        } else {
            PlayerController.getInstance().seekTo(seekBar.getProgress());
        }
        if (controller != null) {
            controller.updateSeekThumb(seekBar.getThumbCenter());
            controller.setSeeking(false);
        }
        // If the drag happened in bottom-only mode, restoreBottomPanel animates the bottom back
        // and clears that mode.
        if (controlsHidden) {
            restoreBottomPanel(true);
        }
        abBottomContainer.setVisibility(View.VISIBLE);
    }



    /**
     * Sizes the seek bar and the buffer bar behind it together. When locked, the bar is 12 dp tall
     * at rest and 48 dp while touch-seeking or dragging; when unlocked it is always 48 dp. Padding
     * is 10 dp in every case.
     */
    public void updateSeekBarLayout() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        int padding = DensityUtil.dp2px(activity, 10.0F);

        if (isLockEnabled()) {
            if (seekBar.isTouchSeeking() || seekBar.isDragging()) {
                params.height = DensityUtil.dp2px(activity, 48.0F);
            } else {
                params.height = DensityUtil.dp2px(activity, 12.0F);
            }
            seekBar.setPadding(padding, padding, padding, padding);
            seekBar.setDrawThumb(true);
        } else {
            seekBar.setDrawThumb(true);
            params.height = DensityUtil.dp2px(activity, 48.0F);
            padding = DensityUtil.dp2px(activity, 10.0F);
            seekBar.setPadding(padding, padding, padding, padding);
        }

        // The buffer bar gets the same padding and the same LayoutParams object, so its track
        // stays aligned under the seek bar.
        bufferSeekBar.setPadding(padding, padding, padding, padding);
        seekBar.setLayoutParams(params);
        bufferSeekBar.setLayoutParams(params);
    }

    /**
     * Marks the controller as seeking and hides the A-B container for the length of the drag;
     * onStopTrackingTouch reverses both.
     */
    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
        if (controller != null) {
            controller.setSeeking(true);
            controller.updateSeekThumb(seekBar.getThumbCenter());
        }
        abBottomContainer.setVisibility(View.GONE);
    }

    /**
     * Handles a held rewind or fast-forward button. The jump is the configured step in seconds
     * times 1000 times repeatCount, clamped to the media or A-B bounds. Other view ids return
     * without seeking.
     */
    @Override
    public void onRepeat(View view, int repeatCount) {
        int step = getResources().getIntArray(R.array.fast_time)[VideoPreferences.getInstance().getFastForwardTime()];
        int targetPosition;
        if (view.getId() == R.id.video_overlay_rewind) {
            int start = PlayerController.getInstance().isAbRepeat() ? PlayerController.getInstance().getLoopStart() : 0;
            // Example: a 10 s step, repeatCount 3 and position 20000 ms give 20000 - 30000 =
            // -10000. This clamps to 0, so the rewind-start toast shows and seekTo(0) follows.
            // With A-B repeat and a loop start of 5000, the result is 5000, fastSeek(false, 0)
            // runs, and the seek still happens.
            targetPosition = Math.max(start, PlayerController.getInstance().getPosition() - step * 1000 * repeatCount);

            if (targetPosition == 0 && !PlayerController.getInstance().isAbRepeat()) {
                ToastUtil.show(activity, R.string.video_play_rewind_start);
            } else if (targetPosition == start && PlayerController.getInstance().isAbRepeat()) {
                if (controller != null) controller.fastSeek(false, 0);
            } else if (controller != null) controller.fastSeek(false, repeatCount);
        } else {
            if (view.getId() != R.id.video_overlay_fast_forward) return;

            int end = PlayerController.getInstance().isAbRepeat() ? PlayerController.getInstance().getLoopEnd() : mediaItem.getDuration();
            // Example: a 10 s step, repeatCount 2, position 50000 and duration 60000 give 70000.
            // This clamps to 60000, which equals the duration. Unless the play mode is 3 the end
            // toast shows, the player seeks to 59999, and the method returns early.
            targetPosition = Math.min(end, PlayerController.getInstance().getPosition() + step * 1000 * repeatCount);

            // This test uses the full duration rather than end, so reaching the A-B loop end falls
            // to the next branch, which keeps the position at the loop end.
            if (targetPosition == mediaItem.getDuration()) {
                if (PlayerController.getInstance().getPlayMode().getMode() != 3)
                    ToastUtil.show(activity, R.string.video_play_fast_end);
                PlayerController.getInstance().seekTo(mediaItem.getDuration() - 1);
                return;
            } else if (targetPosition == end && PlayerController.getInstance().isAbRepeat()) {
                if (controller != null) controller.fastSeek(true, 0);
                return;
            } else if (controller != null) controller.fastSeek(true, repeatCount);
        }
        PlayerController.getInstance().seekTo(targetPosition);
    }

    /**
     * Theme hook for the buffer bar only. It returns true for the "buffer_bar" tag, whether or not
     * the view is a SeekBar2, and false for every other tag.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {//主题接口方法，基本逻辑
        if ("buffer_bar".equals(tag)) {
            if (view instanceof SeekBar2) {
                ((SeekBar2) view).setProgressDrawable(ColorUtil.createProgressDrawable(Color.TRANSPARENT, 0xFF888888, 4));
            }
            return true;
        }
        return false;
    }

    /**
     * Leaves bottom-only mode and brings back the speed label, bottom controller row and normal
     * seek-bar sizing. It does nothing if controlsHidden is already false.
     */
    public void restoreControls(boolean animated) {
        if (controlsHidden) {
            controlsHidden = false;
            (isFullScreenMode() ? landSpeedView : speedView).setVisibility(DeviceUtil.isSpeedSupported() ? VISIBLE : GONE);
            bottomController.setVisibility(VISIBLE);
            overlayVisible = true;
            updateSeekBarLayout();
            if (null != displayView)
                displayView.setVisibility(VISIBLE);
            seekBar.setEnabled(true);
            // After both assignments, displayView ends visible when animated is true and gone
            // otherwise.
            if (null != displayView)
                displayView.setVisibility(animated ? VISIBLE : GONE);
            updateDisplayRegion(true, false, false);
        }
    }



    /**
     * Marks the chosen A-B loop range on the seek bar.
     */
    @Subscribe
    public void onABSelected(ABSelectedEvent event) {
        seekBar.setRange(event.getStart(), event.getEnd());
    }

    /**
     * Switches the seek bar in or out of its range-drawing state.
     */
    @Subscribe
    public void onABState(AbRepeatEvent event) {
        seekBar.setIsRangeState(event.isRangeState());
    }

    /**
     * Swaps the rewind and fast-forward icons to match the newly chosen step index.
     */
    @Subscribe
    public void onFastTimeChange(FastForwardChangedEvent event) {
        updateFastIcons(event.getIndex());
    }

    public void setController(VideoController controller) {
        this.controller = controller;
    }

    /**
     * On a new media item, the speed label shows the saved speed when speed saving is on, and the
     * player's current speed otherwise. In the latter case the controller is also told the
     * player's speed.
     */
    @Subscribe
    public void onMediaItemChange(MusicChangedEvent event) {
        if (controller != null) controller.refreshDisplay();
        onSpeedChanged(SpeedEvent.create(VideoPreferences.getInstance().isPlaySpeedSave() ? VideoPreferences.getInstance().getPlaySpeed() : PlayerController.getInstance().getSpeed()));
        if (!VideoPreferences.getInstance().isPlaySpeedSave() && controller != null) {
            controller.setSpeedValue(PlayerController.getInstance().getSpeed());
        }
    }

    /**
     * Loads the prepared item's duration, start position, labels and title. The item is stored in
     * mediaItem, which onRepeat and onProgressChanged read later.
     */
    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent event) {
        mediaItem = event.getItem();
        seekBar.setMax(mediaItem.getDuration());
        int progress = mediaItem.getPlayPosition();
        // Starts from 0 when the resume preference equals 1 or the saved position is at or past
        // the end. For example, position 60000 with duration 60000 starts at 0.
        if (VideoPreferences.getInstance().getResumePlayVideo() == 1 || progress >= mediaItem.getDuration()) progress = 0;

        seekBar.setProgress(progress);
        currentTimeView.setText(TimeFormatter.formatDuration(progress));
        maxTimeView.setText(TimeFormatter.formatDuration(event.getItem().getDuration()));
        landMaxTimeView.setText(maxTimeView.getText());
        titleView.setText(MediaItemUtils.getDisplayName(mediaItem));
    }

    /**
     * Player progress is ignored while the seek bar is pressed, so playback updates do not pull
     * the thumb away from the user's finger.
     */
    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        if (!seekBar.isPressed())
            seekBar.setProgress(event.getPosition());
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        playButton.setSelected(event.isPlaying());
    }

    /**
     * Shows the speed with an "X" suffix, for example 1.5 becomes "1.5X", and copies the same text
     * to the landscape label.
     */
    @Subscribe
    public void onSpeedChanged(SpeedEvent event) {
        if (speedView != null) speedView.setText(event.getSpeed() + "X");
        if (landSpeedView != null) landSpeedView.setText(speedView.getText());
    }

    /**
     * Styles the "playSeekBar" tag with the theme's accent color and a 4 dp track. The listener
     * returns false for every tag, including that one.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        ThemeManager.getInstance().applyTheme(this, new ThemeTagListener() {
            @Override
            public boolean interpretTag(Theme theme, Object tag, View view) {
                if ("playSeekBar".equals(tag)) {
                    int accentColor = theme.getAccentColor();
                    int thickness = DensityUtil.dp2px(view.getContext(), 4.0F);
                    SeekBar2 bar = (SeekBar2) view;
                    bar.setProgressDrawable(ColorUtil.createProgressDrawable(0x4dffffff, accentColor, thickness));
                    bar.setThumbOverlayColor(ColorStateList.valueOf(accentColor));
                }
                return false;
            }
        });
    }

    /**
     * The volume button is selected when the player is muted or the reported volume is 0.
     */
    @Subscribe
    public void onVolumeChanged(VolumeChangedEvent event) {
        volumeButton.setSelected(PlayerController.getInstance().isMuted() || event.getVolume() == 0);
    }

    /**
     * Hides the overlay. The animated path leaves the panel work to overlayHelper.hideAll. The
     * direct path hides each panel, and the lock button too when locked, then pulls continue-play
     * down. Every path enters fullscreen UI, clears overlayVisible and drops the pending hide.
     */
    public void hideControls(boolean animated) {
        if (animated) {
            overlayHelper.hideAll();
        } else {
            rightPanel.setVisibility(View.GONE);
            leftPanel.setVisibility(View.GONE);
            topPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            abView.setTipsBarVisibility(false);
            if (isLockEnabled()) {
                lockedButton.setVisibility(GONE);
            }
            updateContinuePlayMargin(false);
        }

        VideoViewHelper.setFullscreenUi(activity, true);
        overlayVisible = false;
        removeCallbacks(hideOverlayTask);

        if (null != displayView)
            displayView.setVisibility(VISIBLE);

        // An all-empty region, with no top bar and no bottom offset, tells listeners the overlay
        // no longer covers the video.
        AudioController.getInstance().postCustomEvent(DisplayRegion.create(false, 0, 0, false));
    }

    /**
     * Only user drags trigger a preview frame and thumb update. Every progress change, including
     * player updates, refreshes the elapsed and remaining labels in both orientations.
     */
    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            controller.previewSeek(mediaItem, progress);
            controller.updateSeekThumb(seekBar.getThumbCenter());
        }
        currentTimeView.setText(TimeFormatter.formatDuration(progress));
        landCurrentTimeView.setText(currentTimeView.getText());
        // The remaining time is the duration minus progress with a leading minus. For example, a
        // 90000 ms item at 30000 shows "-" followed by the formatted 60000.
        residueTimeView.setText("-" + TimeFormatter.formatDuration(mediaItem.getDuration() - progress));
        landResidueTimeView.setText(residueTimeView.getText());
    }

    /**
     * Builds the overlay from the inflated layout, finds and wires each control, and applies
     * themes. Time switchers, fast icons and rotation icon start from stored preferences. Nothing
     * is registered on the buses here; that waits for onAttachedToWindow.
     */
    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioIconIds = new int[]{R.drawable.video_vector_ratio_best,
                R.drawable.video_vector_ratio_fill,
                R.drawable.video_vector_ratio_original,
                R.drawable.video_vector_ratio_189,
                R.drawable.video_vector_ratio_169,
                R.drawable.video_vector_ratio_43,
                R.drawable.video_vector_ratio_fill_h,
                R.drawable.video_vector_ratio_fill_v};
        ratioNameIds = new int[]{R.string.best_fit, R.string.fill,
                R.string.ratio_original, R.string.ratio189,
                R.string.ratio169, R.string.ratio43,
                R.string.fit_horizontal, R.string.fit_vertical};
        activity = (VideoPlayActivity) context;
        View.inflate(context, R.layout.layout_video_overlay_controller, this);

        overlayHelper = new ViewGroupAnimator(this);
        leftPanel = findViewById(R.id.video_overlay_Left);
        topPanel = findViewById(R.id.video_overlay_top);
        rightPanel = findViewById(R.id.video_overlay_right);
        bottomPanel = findViewById(R.id.video_overlay_bottom);
        abBottomContainer = findViewById(R.id.fl_bottom_ab);

        WindowInsetsHelper.applySidePadding(topPanel);
        WindowInsetsHelper.applyHorizontalPadding(leftPanel, true);
        WindowInsetsHelper.applyHorizontalPadding(rightPanel, false);
        WindowInsetsHelper.applyTopAndSidePadding(bottomPanel);


        bottomController = findViewById(R.id.video_overlay_bottom_controller);
        abView = findViewById(R.id.video_ab_view);


        titleView = findViewById(R.id.video_overlay_title);
        currentTimeView = findViewById(R.id.video_overlay_current_time);
        maxTimeView = findViewById(R.id.video_overlay_max_time);
        residueTimeView = findViewById(R.id.video_overlay_residue_time);
        timeSwitcher = findViewById(R.id.time_switcher);
        timeSwitcher.setInAnimation(activity, R.anim.fade_in);
        timeSwitcher.setOutAnimation(activity, R.anim.fade_out);
        // Both switchers start on the child saved by toggleTimeSwitcher, so the
        // elapsed-or-remaining choice persists between sessions.
        timeSwitcher.setDisplayedChild(VideoPreferences.getInstance().getPlayTimeShowIndex());
        timeSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTimeSwitcher(false);
            }
        });

        landResidueTimeView = findViewById(R.id.land_video_overlay_residue_time);
        landTimeSwitcher = findViewById(R.id.land_time_switcher);
        landTimeSwitcher.setInAnimation(activity, R.anim.fade_in);
        landTimeSwitcher.setOutAnimation(activity, R.anim.fade_out);
        landTimeSwitcher.setDisplayedChild(VideoPreferences.getInstance().getPlayTimeShowIndex());
        landTimeSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTimeSwitcher(true);
            }
        });

        landCurrentTimeView = findViewById(R.id.land_video_overlay_current_time);
        landMaxTimeView = findViewById(R.id.land_video_overlay_max_time);
        speedView = findViewById(R.id.video_overlay_speed);
        speedView.setOnClickListener(this);
        speedView.setVisibility(DeviceUtil.isSpeedSupported() ? VISIBLE : GONE);
        landSpeedView = findViewById(R.id.land_video_overlay_speed);
        landSpeedView.setOnClickListener(this);
        landSpeedView.setVisibility(DeviceUtil.isSpeedSupported() ? VISIBLE : GONE);
        seekBar = findViewById(R.id.video_overlay_seek);
        seekBar.setOnSeekBarChangeListener(this);
        // The buffer bar is display-only: no thumb, not enabled, and styled through interpretTag
        // via the applyTheme call below.
        bufferSeekBar = findViewById(R.id.video_overlay_buffer_seek);
        bufferSeekBar.setDrawThumb(false);
        bufferSeekBar.setEnabled(false);
        ThemeManager.getInstance().applyTheme(bufferSeekBar, this);
        playButton = findViewById(R.id.video_overlay_play);
        playButton.setOnClickListener(this);
        // The play button starts selected; onMusicStateChanged later sets it from the real playing
        // state.
        playButton.setSelected(true);
        lockedButton = findViewById(R.id.video_overlay_locked);
        lockedButton.setOnClickListener(this);

        // Moves the lock button inward by the larger of the left and right system-bar insets. For
        // example, insets of 0 and 48 give an end margin of 48. The insets are returned unchanged
        // for other listeners.
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets2) {
                Insets insets = insets2.getInsets(WindowInsetsCompat.Type.systemBars());
                int paddingRight = Math.max(insets.left, insets.right);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lockedButton.getLayoutParams();
                params.setMarginEnd(paddingRight);
                lockedButton.setLayoutParams(params);
                return insets2;
            }
        });
        volumeButton = findViewById(R.id.video_overlay_volume);
        volumeButton.setOnClickListener(this);

        timingContainer = findViewById(R.id.video_overlay_timing_parent);
        timingIcon = findViewById(R.id.video_overlay_timing);
        timingText = findViewById(R.id.tv_timing);
        findViewById(R.id.video_overlay_back).setOnClickListener(this);
        findViewById(R.id.video_overlay_setting).setOnClickListener(this);
        findViewById(R.id.video_overlay_unlocked).setOnClickListener(this);

        rotateButton = findViewById(R.id.video_overlay_rotate);
        rotateButton.setOnClickListener(this);
        VideoViewHelper.updateRotateIcon(rotateButton);

        findViewById(R.id.video_overlay_float).setOnClickListener(this);
        findViewById(R.id.video_overlay_capture).setOnClickListener(this);
        scaleButton = findViewById(R.id.video_overlay_scale);
        scaleButton.setOnClickListener(this);
        floatButton = findViewById(R.id.video_overlay_float);

        findViewById(R.id.video_overlay_previous).setOnClickListener(this);
        findViewById(R.id.video_overlay_next).setOnClickListener(this);
        findViewById(R.id.video_overlay_queue).setOnClickListener(this);

        rewindButton = findViewById(R.id.video_overlay_rewind);
        rewindButton.setOnTouchListener(new RepeatTouchListener(this));
        fastForwardButton = findViewById(R.id.video_overlay_fast_forward);
        fastForwardButton.setOnTouchListener(new RepeatTouchListener(this));
        updateFastIcons(VideoPreferences.getInstance().getFastForwardTime());

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());

        continuePlayView = findViewById(R.id.contine_play);
        continuePlayView.bindActivity(activity);
        continuePlayView.initView();

        // isOverlayVisible is still false here, so continue-play starts 16 dp above the bottom.
        updateContinuePlayMargin(isOverlayVisible());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouchTimer(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A touch down pauses hiding entirely. Release or cancel restarts the 3000 ms countdown from
     * that moment.
     */
    protected void handleTouchTimer(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            overlayHelper.cancelAnimations();
            removeCallbacks(hideOverlayTask);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(hideOverlayTask);
            postDelayed(hideOverlayTask, 3000);
        }
    }

    /**
     * Leaves bottom-only mode, animating the bottom back first if it was hidden and animated is
     * true. It then enables the seek bar, sets bottomPanel to GONE if it was visible, and posts a
     * not-playing region.
     */
    public void restoreBottomPanel(boolean animated) {
        if (controlsHidden && animated) {
            overlayHelper.showBottom();
        }

        seekBar.setEnabled(true);
        controlsHidden = false;
        VideoViewHelper.setFullscreenUi(activity, true);

        if (bottomPanel.getVisibility() == VISIBLE) {
            bottomPanel.setVisibility(GONE);
        }
        updateDisplayRegion(false, false, false);
    }

    public View getBottomView() {
        return bottomPanel;
    }

    public View getLeftView() {
        return leftPanel;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public View getRightView() {
        return rightPanel;
    }

    public SeekBar2 getSeekBar() {
        return seekBar;
    }

    public FrameLayout getThumbViewParent() {
        return findViewById(R.id.fl_thumb);
    }

    public View getTopView() {
        return topPanel;
    }

    /**
     * Catches up with the player before subscribing. It calls the prepared, progress, volume and
     * speed handlers and onConfigurationChanged directly with events built from current state, and
     * the play-state handler only when playing as audio. Then it registers on EventBus and starts
     * with the controls hidden.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AudioController.getInstance().addListener(this);

        onMediaPrepared(MediaPreparedEvent.create(PlayerController.getInstance().getCurrentItem(), false));
        onMusicProgressChanged(MusicProgressEvent.create(PlayerController.getInstance().getPosition()));
        if (activity.isPlayAsAudio()) {
            onMusicStateChanged(MusicStateEvent.create(PlayerController.getInstance().isPlaying2(), 1));
        }
        onConfigurationChanged(getResources().getConfiguration());
        onVolumeChanged(VolumeChangedEvent.create(PlaybackManager.getInstance().getVolume()));
        onSpeedChanged(SpeedEvent.create(VideoPreferences.getInstance().isPlaySpeedSave() ? VideoPreferences.getInstance().getPlaySpeed() : PlayerController.getInstance().getSpeed()));
        EventBus.getInstance().register(this);

        // The overlay always starts hidden without animation; the first tap reveals it through
        // onClick or toggleControls.
        hideControls(false);
        // Re-applying the current loop start and end, with the range state on and the A-B view
        // shown, restores an A-B repeat that was already active.
        if (PlayerController.getInstance().isAbRepeat()) {
            seekBar.setIsRangeState(true);
            PlayerController.getInstance().setLoopStart(PlayerController.getInstance().getLoopStart());
            PlayerController.getInstance().setLoopEnd(PlayerController.getInstance().getLoopEnd());
            abView.setVisibility(VISIBLE);
        }
    }

    /**
     * While the overlay is hidden and unlocked, any click only reveals the controls and no button
     * action runs. The remaining branches dispatch on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        if (!overlayVisible && !isLockEnabled()) {
            toggleControls();
            return;
        }

        int id = v.getId();
        if (id == R.id.video_overlay_play) {
            // Pausing cancels auto-hide so the controls stay up; playing arms it.
            if (PlayerController.getInstance().isPlaying2()) {
                PlayerController.getInstance().pause2();
                removeCallbacks(hideOverlayTask);
            } else {
                PlayerController.getInstance().play();
                postDelayed(hideOverlayTask, 3000);
            }
        } else if (id == R.id.video_overlay_back) {
            activity.finish();
        } else if (id == R.id.video_overlay_speed || id == R.id.land_video_overlay_speed) {
            if (controller != null) controller.showSpeedMenu();
        } else if (id == R.id.video_overlay_scale) {
            // Cycles to the next display mode, wrapping at the eight entries of ratioIconIds. For
            // example, mode 7 becomes 8 and then 0. The new mode is saved before it is applied.
            int nextMode = activity.getDisplayMode() + 1;
            if (nextMode >= ratioIconIds.length) nextMode = 0;
            VideoPreferences.getInstance().setAspectRatio(nextMode);
            activity.applyDisplayMode(nextMode, true, true);
        } else if (id == R.id.video_overlay_previous) {
            // Previous and next go through ClickThrottle with 1000 ms. With one item or fewer in the
            // queue only a toast is shown.
            if (ClickThrottle.canClick(1000)) {
                if (PlayerController.getInstance().getQueueSize() > 1)
                    PlayerController.getInstance().playPrevious();
                else
                    ToastUtil.show(activity, R.string.player_previous_no_more_tips);
            }
        } else if (id == R.id.video_overlay_next) {
            if (ClickThrottle.canClick(1000)) {
                if (PlayerController.getInstance().getQueueSize() > 1)
                    PlayerController.getInstance().playNext();
                else
                    ToastUtil.show(activity, R.string.player_next_no_more_tips);
            }
        } else if (id == R.id.video_overlay_volume) {
            // The button's selected state is the mute flag; the player is set to match after the
            // toggle.
            v.setSelected(!v.isSelected());
            PlayerController.getInstance().setMute(v.isSelected());
        } else if (id == R.id.video_overlay_float) {
            // Floating playback is enabled directly when overlay permission is present; otherwise
            // the permission dialog is shown instead.
            if (OverlayPermissionHelper.checkOverlayPermission(activity)) {
                PlayerController.getInstance().setFloatingEnabled(true);
            } else {
                OverlayPermissionHelper.showFloatWindowDialog(activity, true);
            }
        } else if (id == R.id.video_overlay_queue) {
            if (controller != null) controller.showQueue();
        } else if (id == R.id.video_overlay_locked) {
            // The locked button unlocks. It also restores the A-B view if setABViewVisible had
            // last shown it, and leaves fullscreen UI.
            if (controller != null) controller.setLockedState(false, true);
            if (abViewShown) abView.setVisibility(VISIBLE);
            VideoViewHelper.setFullscreenUi(activity, false);
        } else if (id == R.id.video_overlay_unlocked) {
            // Locking is applied after 100 ms. It then hides the A-B view and enters fullscreen
            // UI.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        controller.setLockedState(true, true);
                    }
                    abView.setVisibility(GONE);
                    VideoViewHelper.setFullscreenUi(activity, true);
                }
            }, 100);
        } else if (id == R.id.video_overlay_setting) {
            hideControls(true);
            activity.openFragment(new VideoPlayMenuFragment(), true);
            VideoViewHelper.setFullscreenUi(activity, true);
        } else if (id == R.id.video_overlay_capture) {
            if (controller != null) controller.capture(mediaItem);
        } else if (id == R.id.video_overlay_rotate) {
            // Each tap advances the stored orientation 0 to 2 to 1 and back to 0. The requested
            // orientation, icon and toast are updated to match, and any other stored value leaves
            // everything unchanged.
            switch (VideoPreferences.getInstance().getScreenOrientation()) {
                case 0: // default，当前为自动
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    VideoPreferences.getInstance().setScreenOrientation(2);
                    rotateButton.setImageResource(R.drawable.video_ic_player_screen_landscape);
                    ToastUtil.show(activity, R.string.video_settings_screen_orientation_case3);
                    break;
                case 1: // 当前为竖向锁定
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    VideoPreferences.getInstance().setScreenOrientation(0);
                    rotateButton.setImageResource(R.drawable.video_ic_player_screen_rotate);
                    ToastUtil.show(activity, R.string.video_settings_screen_orientation_case1);
                    break;
                case 2: // 当前为横向锁定
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    VideoPreferences.getInstance().setScreenOrientation(1);
                    rotateButton.setImageResource(R.drawable.video_ic_player_screen_portrait);
                    ToastUtil.show(activity, R.string.video_settings_screen_orientation_case2);
                    break;
            }
        }
    }

    /**
     * Treats the portrait orientation or multi-window mode as the compact case. That case hides
     * rewind and fast-forward and applies the portrait layout; any other configuration applies the
     * landscape layout. The region is then reposted with the current overlay visibility.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isMultiWindow = newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || activity.isMultiWindowMode();

        int visibility = isMultiWindow ? GONE : VISIBLE;
        rewindButton.setVisibility(visibility);
        fastForwardButton.setVisibility(visibility);
        applyLandscapeLayout(!isMultiWindow);
        updateDisplayRegion(overlayVisible, false, true);
    }

    /**
     * When locked, a tap only flips the lock button and bottom panel between shown and hidden,
     * with auto-hide and region updates to match. When unlocked, it toggles the full overlay
     * together with fullscreen system UI.
     */
    public void toggleControls() {
        if (isLockEnabled()) {
            if (lockedButton.getVisibility() == View.VISIBLE) {
                lockedButton.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                updateDisplayRegion(false, false, false);
                displayView.setVisibility(VISIBLE);
                removeCallbacks(hideOverlayTask);
                updateContinuePlayMargin(false);
            } else {
                lockedButton.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                displayView.setVisibility(GONE);
                updateDisplayRegion(true, false, false);
                if (PlayerController.getInstance().isPlaying2()) {
                    postDelayed(hideOverlayTask, 3000);
                }
                updateContinuePlayMargin(true);
            }
        }

        if (!overlayVisible) {
            if (!isLockEnabled()) {
                VideoViewHelper.setFullscreenUi(activity, false);
                showControls(true);
            }
        } else {
            if (!isLockEnabled()) {
                VideoViewHelper.setFullscreenUi(activity, true);
                hideControls(true);
            }
        }
    }

    /**
     * Stores the choice for later unlocks and refreshes the A-B view each time it is shown.
     */
    public void setABViewVisible(boolean shown) {
        abViewShown = shown;
        abView.setVisibility(shown ? VISIBLE : GONE);
        if (shown) {
            abView.refresh();
        }
    }

    /**
     * Drives a swipe seek on the seek bar against the current item's duration. If the overlay is
     * hidden, the bottom-only mode is entered first so the bar can be seen during the gesture.
     */
    public void seekByGesture(MotionEvent event, float distance) {
        seekBar.startTouchSeek(true, PlayerController.getInstance().getCurrentItem().getDuration());
        if (!isOverlayVisible()) {
            hideBottomControls(true);
        }
        seekBar.updateTouchSeek(event, distance);
    }


    /**
     * Listens to AudioController events. Buffer percentages above 95 are drawn as 100, so 96 shows
     * full while 95 stays 95. Controller touches restart the 3000 ms hide countdown only while the
     * overlay is visible.
     */
    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof BufferingPercentEvent) {
            int bufferPercentage = ((BufferingPercentEvent) event).getPercent();
            if (bufferPercentage > 95) {
                bufferPercentage = 100;
            }
            bufferSeekBar.setProgress(bufferPercentage);
        } else if (event instanceof ControllerTouchEvent) {
            if (isOverlayVisible()) {
                removeCallbacks(hideOverlayTask);
                postDelayed(hideOverlayTask, 3000);
            }
        }
    }

    /**
     * Shows the time left in the current item. For example, a 60000 ms item at 45000 shows the
     * formatted 15000.
     */
    public void showTimingText() {
        timingContainer.setVisibility(View.VISIBLE);
        timingText.setText(TimeFormatter.formatDuration(
                PlayerController.getInstance().getCurrentItem().getDuration() - PlayerController.getInstance().getPosition()));
    }

    /**
     * The container shows only when visible equals 0, matching View.VISIBLE, and the label shows
     * the given position whether shown or not.
     */
    public void showTimingAt(int visible, long position) {
        timingContainer.setVisibility(visible == 0 ? View.VISIBLE : View.GONE);
        timingText.setText(TimeFormatter.formatDuration(position));
    }

    /**
     * The lock state lives in the controller; with no controller set, the overlay counts as
     * unlocked.
     */
    public boolean isLockEnabled() {
        return controller != null && controller.isLocked();
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * Enters bottom-only mode. The bottom panel is forced visible, animated down only on the first
     * entry, and its speed label and controller row are hidden. The seek bar is enabled only when
     * unlocked, and the display view is hidden.
     */
    public void hideBottomControls(boolean animated) {
        if (bottomPanel.getVisibility() == GONE)
            bottomPanel.setVisibility(View.VISIBLE);

        if (!controlsHidden && animated)
            overlayHelper.hideBottom();

        seekBar.setEnabled(!isLockEnabled());
        updateSeekBarLayout();
        controlsHidden = true;

        (isFullScreenMode() ? landSpeedView : speedView).setVisibility(GONE);
        bottomController.setVisibility(GONE);

        if (null != displayView)
            displayView.setVisibility(GONE);
        updateDisplayRegion(true, false, false);
    }

    /**
     * Drops any pending auto-hide without changing what is shown.
     */
    public void cancelHideTask() {
        if (hideOverlayTask != null) removeCallbacks(hideOverlayTask);
    }

    /**
     * ratioMode indexes both ratio arrays, so it must be 0 to 7. The tip text is shown only when
     * asked for and a controller is set.
     */
    public void updateRatio(int ratioMode, boolean showTips) {
        if (scaleButton != null) {
            scaleButton.setImageResource(ratioIconIds[ratioMode]);
            if (showTips && controller != null) {
                controller.showScaleTip(activity.getString(ratioNameIds[ratioMode]));
            }
        }
    }


    /**
     * Undoes both registrations made in onAttachedToWindow, so no events reach a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AudioController.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
    }

    public void setDisplayView(VideoDisplayView displayView) {
        this.displayView = displayView;
    }

    /**
     * Applies lock mode to the panels. Locking hides the top and side panels and enters
     * bottom-only mode. Unlocking restores the controls and system UI. The orientation is pinned
     * only when the stored orientation preference is 0.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void setLocked(boolean locked) {
        lockedButton.setVisibility(locked ? VISIBLE : GONE);
        overlayHelper.clearAnimations();
        topPanel.setVisibility(locked ? GONE : VISIBLE);
        rightPanel.setVisibility(locked ? GONE : VISIBLE);
        leftPanel.setVisibility(locked ? GONE : VISIBLE);
        // The bottom area's gradient background is dropped while locked, so only the lock-mode
        // controls sit over the video.
        findViewById(R.id.fl_bottom).setBackground(isLockEnabled() ? new ColorDrawable(Color.TRANSPARENT) : DrawableLoader.getDrawable(getContext(), R.drawable.shape_float_gradient1));
        if (isLockEnabled()) {
            hideBottomControls(false);
        } else {
            restoreControls(false);
            VideoViewHelper.setFullscreenUi(activity, false);
        }
        if (VideoPreferences.getInstance().getScreenOrientation() == 0) {
            activity.setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
