/*
 * Runs a full-screen video player screen on top of the MediaPlayerManager singleton, which keeps
 * playback, speed, screen ratio, sleep mode and the playlist across activity instances. Playback
 * starts from the surface callback: surfaceCreated prepares or resumes the player, onPrepared
 * seeks to a saved or handed-over position, and refreshPlayerState fills the title, duration,
 * orientation and video size and then starts the progress loop on the shared handler. One onClick
 * dispatches every button by view id, and the seek bars change position, volume and window
 * brightness. The flags resumeOnStart, stoppedByUser, audioOnlyMode and releaseOnExit carry
 * decisions between onClick, onStop, surfaceCreated and releasePlayer, so the order in which they
 * are set matters.
 */
package com.prisario.videoplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base.shared.helper.LogTagBuilder;
import util.DensityUtil;
import app.core.video.dialog.NewListDialog;
import app.core.video.media.player.ControllerAnimator;
import app.core.video.media.player.FloatPermissionHelper;
import app.core.video.media.player.MediaPlayerManager;
import app.core.video.media.player.PlayHistoryManager;
import app.core.video.media.player.PlayerStateListener;
import app.core.video.media.player.SleepTimerListener;
import app.core.video.util.ComponentInitializer;
import app.core.video.view.InfoPopupWindow;
import app.core.video.view.PlaylistPopupWindow;
import app.core.video.view.VolumePopupWindow;
import com.prisario.adv.AdManager;
import com.prisario.adv.request.config.AdRequest;
import com.prisario.adv.request.config.AdRequestBuilder;
import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Video;
import com.lb.library.AndroidUtil;
import com.lb.library.LogUtil;
import util.ToastUtil;
import com.mine.videoplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoPlayActivity extends BaseActivity
        implements SurfaceHolder.Callback,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        PlayerStateListener,
        SleepTimerListener {

    /**
     * Time of the last back press that only showed the exit hint. A second press within 2000 ms of
     * it leaves the screen.
     */
    private long lastBackPressTime = 0;

    private ImageView rewindButton;
    private ImageView speedButton;
    private TextView titleText;
    private TextView endTimeText;

    private View menuLayout;
    LinearLayout controllerLayout;
    LinearLayout titleLayout;
    LinearLayout leftControllerLayout;
    LinearLayout rightControllerLayout;
    private LinearLayout bottomControllerLayout;
    LinearLayout bottomLayout;

    private SurfaceView surfaceView;
    private FrameLayout volumeHelpLayout;

    private View helpView;
    VolumePopupWindow volumePopup;
    InfoPopupWindow infoPopup;

    private PlaylistPopupWindow playlistPopup;

    /**
     * Main-thread handler shared by the progress loop, the delayed controller hide and the posted
     * volume check. Removing a runnable from it cancels that job.
     */
    Handler handler = new Handler();
    private long createTime;

    /**
     * Multiplier for seekBy: each jump moves (seekStep + 1) times 5000 ms.
     */
    int seekStep = 0;
    /**
     * Player-state flags read and written by the helper listener classes that receive this
     * activity.
     */
    boolean isSeeking = false;
    boolean isMenuOpen = false;
    boolean isScreenShotShown = false;
    boolean isLocked = false;

    /**
     * Seek positions kept in package scope for the gesture listener classes built with this
     * activity.
     */
    int pendingSeekPosition = 0;
    int lastSeekPosition = 0;

    /**
     * Whether playback should resume after the screenshot overlay closes or the surface comes back
     * after onStop. It is set only where the player's playing state is sampled just before
     * pausing.
     */
    private boolean resumeOnStart = true;
    /**
     * Set in onStop. surfaceCreated then restores the sampled play state instead of rebuilding the
     * screen.
     */
    private boolean stoppedByUser = false;
    /**
     * True when playback continues outside this screen (audio or floating mode), so onStop must
     * not pause the player.
     */
    private boolean audioOnlyMode = false;
    /**
     * Chooses how releasePlayer ends playback: true releases the player and its listener, false
     * only pauses and detaches the surface.
     */
    public boolean releaseOnExit = false;

    /**
     * Selected entry in the speed menu. The onClick mapping makes index 2 mean 1.0x.
     */
    private int speedIndex = 2;
    /**
     * Selected sleep option, 0 to 5, mirrored into MediaPlayerManager.sleepMode so a new instance
     * of the screen can restore it in onCreate.
     */
    private int sleepIndex = 0;
    /**
     * Index into screenRatioNames that updateVideoSize switches on. Values above 5 are wrapped to
     * 0 by setScreenRatio.
     */
    int screenRatioIndex = 0;

    private ImageView audioImage;
    private TextView audioText;
    private ImageView loopImage;
    private TextView loopText;

    private LinearLayout speedLayout;
    private LinearLayout screenRatioLayout;
    private RecyclerView ratioRecycler;
    private LinearLayout sleepLayout;
    private TextView speedText;
    private TextView screenRatioText;
    private TextView sleepText;

    private View menuLine1;
    private View menuLine2;

    SeekBar progressSeekBar;

    private SeekBar voiceSeekBar;
    private SeekBar brightnessSeekBar;
    ImageView volumeButton;

    TextView startTimeText;
    ImageView playButton;
    private ProgressBar loadingBar;
    Bitmap screenShotBitmap;
    View screenShotLayout;
    private LinearLayout screenShotTvParent;
    private View sleepModeLayout;
    ImageView screenShotImage;
    private ImageView closeScreenShotButton;
    private ImageView unlockButton;
    RatioAdapter ratioAdapter;

    /**
     * Largest STREAM_MUSIC index. Volume percentages are scaled against it in both directions.
     */
    int maxVolume;
    AudioManager audioManager;
    int screenWidth;
    int screenHeight;
    /**
     * Passed to DensityUtil.getBrightness when the menu opens. It becomes false once the user
     * drags the brightness bar, because from then on the window brightness overrides the system
     * value.
     */
    boolean useSystemBrightness = true;
    /**
     * Stream volume remembered when muting through the volume button, restored on unmute and on
     * volume keys.
     */
    private int savedVolume;
    /**
     * Position in ms handed over through the "audio_position" extra. A non-zero value overrides
     * the saved history in onPrepared once and is then cleared.
     */
    private int audioPosition;

    View decorView;

    private ImageView helpRewindImage;
    private ImageView helpSpeedImage;
    private LinearLayout progressHelpLayout;

    /**
     * Labels for the six ratio modes, in the same order as the cases in updateVideoSize: 0 best
     * fit, 1 fit width, 2 fit height, 3 fill, 4 16:9, 5 4:3.
     */
    int[] screenRatioNames = {
            R.string.best_fit, R.string.fit_horizontal, R.string.fit_vertical, R.string.fill, R.string.ratio169, R.string.ratio43
    };

    /**
     * Menu text ids, in the same order as speedIndex and sleepIndex, so index i colours entry i.
     */
    private final int[] speedButtonIds = new int[]{R.id.play_speed_1, R.id.play_speed_2, R.id.play_speed_3, R.id.play_speed_4, R.id.play_speed_5, R.id.play_speed_6};
    private final int[] sleepButtonIds = new int[]{R.id.play_sleep_1, R.id.play_sleep_2, R.id.play_sleep_3, R.id.play_sleep_4, R.id.play_sleep_5, R.id.play_sleep_6};

    /**
     * Colours the sleep option at sleepIndex with the highlight colour and all the others white.
     * The loop bound 6 matches the length of sleepButtonIds.
     */
    private void updateSleepModeColors() {
        for (int i = 0; i < 6; i++) {
            ((TextView) this.findViewById(this.sleepButtonIds[i])).setTextColor(this.sleepIndex == i ? 0xFF2E9CFD : 0xFFFFFFFF);
        }
    }

    /**
     * Same highlighting as updateSleepModeColors, but driven by speedIndex over the six speed
     * entries.
     */
    private void updateSpeedColors() {
        for (int i = 0; i < 6; i++) {
            ((TextView) this.findViewById(this.speedButtonIds[i])).setTextColor(this.speedIndex == i ? 0xFF2E9CFD : 0xFFFFFFFF);
        }
    }

    /**
     * Resizes the SurfaceView from the video aspect ratio and the ratio mode. When the player is
     * not prepared or the video height is 0, size stays null and the layout is left as it was. For
     * a 1920x1080 screen and a 640x480 video (ratio 1.333), best fit compares 1.333 with 1.778 and
     * fills the height: 1440x1080. Fit width gives 1920x1440, fill gives 1920x1080, and the fixed
     * 4:3 and 16:9 modes give 1920x1440 and 1920x1080 whatever the video's shape.
     */
    private void updateVideoSize() {
        int[] size;
        if (this.surfaceView == null) return;
        size = null;
        boolean prepared = MediaPlayerManager.getInstance().isPrepared();
        if (prepared) {
            int videoWidth = MediaPlayerManager.getInstance().getVideoWidth();
            int videoHeight = MediaPlayerManager.getInstance().getVideoHeight();
            if (videoHeight != 0) {
                float ratio = (float) videoWidth / (float) videoHeight;
                switch (this.screenRatioIndex) {
                    // Fit width: uses the full screen width, with the height following the video's
                    // ratio. The result may be taller than the screen.
                    case 1: {
                        float baseWidth = ComponentInitializer.getScreenSize(this)[0];
                        size = new int[]{(int) baseWidth, (int) (baseWidth / ratio)};
                        break;
                    }
                    // Best fit: a video wider than the screen's shape fills the width, otherwise
                    // it fills the height. Both ways the whole frame stays visible.
                    case 0: {
                        float baseWidth = ComponentInitializer.getScreenSize(this)[0];
                        float baseHeight = ComponentInitializer.getScreenSize(this)[1];
                        int fitWidth;
                        int fitHeight;
                        if (ratio >= baseWidth / baseHeight) {
                            fitWidth = (int) baseWidth;
                            fitHeight = (int) (fitWidth / ratio);
                        } else {
                            fitHeight = (int) baseHeight;
                            fitWidth = (int) (fitHeight * ratio);
                        }
                        size = new int[]{fitWidth, fitHeight};
                        break;
                    }
                    // Fit height: uses the full screen height and lets the width follow the ratio,
                    // which may be wider than the screen.
                    case 2: {
                        float baseHeight = ComponentInitializer.getScreenSize(this)[1];
                        size = new int[]{(int) (baseHeight * ratio), (int) baseHeight};
                        break;
                    }
                    case 3: {
                        size = new int[]{
                                (int) ComponentInitializer.getScreenSize(this)[0],
                                (int) ComponentInitializer.getScreenSize(this)[1]
                        };
                        break;
                    }
                    // Fixed 4:3 and 16:9 modes size from the screen width alone and ignore the
                    // video's own ratio.
                    case 5: {
                        float baseWidth = ComponentInitializer.getScreenSize(this)[0];
                        size = new int[]{(int) baseWidth, (int) (baseWidth / 1.3333334f)};
                        break;
                    }
                    case 4: {
                        float baseWidth = ComponentInitializer.getScreenSize(this)[0];
                        size = new int[]{(int) baseWidth, (int) (baseWidth / 1.7777778f)};
                        break;
                    }
                }
            } else {
                size = null;
            }
        } else {
            size = null;
        }
        if (size != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.surfaceView.getLayoutParams();
            layoutParams.width = size[0];
            layoutParams.height = size[1];
            this.surfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stores the ratio mode, passes the index on to the manager so later screens restore it
     * through getScreenRatioIndex, and resizes the surface right away. updateVideoSize does
     * nothing until the player is prepared.
     */
    final void setScreenRatio(int index) {
        this.screenRatioIndex = index;
        if (this.screenRatioIndex > 5) {
            this.screenRatioIndex = 0;
        }
        MediaPlayerManager.getInstance().setScreenRatio(index);
        this.updateVideoSize();
    }

    /**
     * Starts a custom-length sleep timer and marks option 5 as selected. Minutes are turned into
     * milliseconds, so 45 becomes 2,700,000 ms. Registering this activity as the listener first
     * makes sure onSleepTimerFinished reaches this screen.
     */
    public void startSleepTimer(int minutes) {
        MediaPlayerManager.getInstance().setSleepTimerListener(this);
        this.sleepIndex = 5;
        this.updateSleepModeColors();
        MediaPlayerManager.getInstance().startSleepTimer((long) (60000 * minutes));
        MediaPlayerManager.getInstance().sleepMode = 5;
        ToastUtil.show(this, 0, this.getString(R.string.player_sleep_toast_text, LogTagBuilder.format("", minutes)));
    }

    // Seeks forward or backward by a step that grows with each repeat of the long press.
    static void seekBy(VideoPlayActivity activity, boolean forward) {
        // Stops the progress loop so it does not move the bar back while the seek runs.
        // onSeekFinished posts the loop again.
        activity.handler.removeCallbacks(activity.progressUpdater);
        int position = MediaPlayerManager.getInstance().getCurrentPosition();
        int target;
        if (forward) {
            // At position 60000 with seekStep 0, the target is 65001 forward or 54999 back. With
            // seekStep 2 the jump grows to 15000 ms.
            target = (activity.seekStep + 1) * 5000 + position + 1;
        } else {
            target = position - (activity.seekStep + 1) * 5000 - 1;
        }
        if (forward) {
            // Forward jumps past the end are clamped to one ms before the duration, with an "end
            // reached" message.
            if (target >= MediaPlayerManager.getInstance().getDuration()) {
                target = MediaPlayerManager.getInstance().getDuration() - 1;
                LogTagBuilder.show(activity, R.string.video_play_fast_end, activity, 0);
            }
        } else if (target <= 0) {
            target = 1;
            LogTagBuilder.show(activity, R.string.video_play_rewind_start, activity, 0);
        }
        MediaPlayerManager.getInstance().seekTo(target);
    }

    /**
     * Closes the info and volume popups and drops their references. onStartTrackingTouch then
     * builds a new VolumePopupWindow the next time it is needed.
     */
    static void dismissPopups(VideoPlayActivity activity) {
        if (activity.infoPopup != null && activity.infoPopup.isShowing()) {
            activity.infoPopup.dismiss();
            activity.infoPopup = null;
        }
        if (activity.volumePopup != null && activity.volumePopup.isShowing()) {
            activity.volumePopup.dismiss();
            activity.volumePopup = null;
        }
    }

    /**
     * Fills the screen once the player is prepared. It is called from onPrepared and from
     * surfaceCreated when the player is already prepared and the screen was not stopped. The guide
     * overlay is shown once, and then the guide preference is marked as shown.
     */
    private void refreshPlayerState() {
        if (MyApplication.preferences.shouldShowGuide()) {
            this.helpView.setVisibility(View.VISIBLE);
            MyApplication.preferences.setGuideShown();
        }
        this.titleText.setText(MediaPlayerManager.getInstance().getTitle());
        // The duration is in ms and formatTime is given whole seconds, so 125400 ms becomes 125.
        this.endTimeText.setText(DensityUtil.formatTime(MediaPlayerManager.getInstance().getDuration() / 1000));
        this.speedIndex = MediaPlayerManager.getInstance().getSpeedIndex();
        this.updateSpeedColors();
        // Hides the loading bar that onCreate shows while the player prepares.
        this.loadingBar.setVisibility(View.GONE);
        this.updateVideoSize();
        // 1 forces portrait, 2 forces landscape, anything else follows the video's shape
        int orientationMode = MyApplication.preferences.getOrientationMode();
        boolean portrait;
        if (orientationMode == 1) {
            portrait = true;
        } else if (orientationMode == 2) {
            portrait = false;
        } else {
            portrait = MediaPlayerManager.getInstance().isPortraitVideo();
        }
        if (portrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Applies the margins for the current configuration now, because onConfigurationChanged
        // runs only after the requested rotation takes effect.
        this.updateLayoutForOrientation(this.getResources().getConfiguration());
        this.postProgressUpdate();
    }

    /**
     * Clearing the manager's sleep runnable and listener means no finish callback arrives later.
     * The keep-screen-on flag that onSleepTimerFinished cleared is restored.
     */
    private void turnOffSleepTimer() {
        LogTagBuilder.show(this, R.string.player_sleep_off, this, 0);
        this.sleepModeLayout.setVisibility(View.GONE);
        this.sleepIndex = 0;
        this.updateSleepModeColors();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MediaPlayerManager manager = MediaPlayerManager.getInstance();
        // Removes the pending sleep runnable from the manager's own handler, which cancels the
        // countdown.
        manager.handler.removeCallbacks(manager.sleepRunnable);
        MediaPlayerManager.getInstance().setSleepTimerListener(null);
    }

    /**
     * Places the controller, help overlay and speed, ratio and sleep menus for the given
     * orientation. The navigation bar height is added as padding on the side where the bar sits,
     * unless MyApplication.hasBottomInset is set, in which case a bottom margin equal to the inset
     * is used instead.
     */
    private void updateLayoutForOrientation(Configuration configuration) {
        this.bottomLayout.setPadding(0, 0, 0, ComponentInitializer.getNavigationBarHeight(this));
        LinearLayout root = this.controllerLayout;
        LinearLayout bottom = this.bottomLayout;
        LinearLayout centerTitle = this.titleLayout;
        LinearLayout rightControl = this.rightControllerLayout;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        int orientation = configuration.orientation;
        // Portrait without a bottom inset: the navigation bar is at the bottom, so only the bottom
        // bar is padded.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && !MyApplication.hasBottomInset) {
            layoutParams.topMargin = DensityUtil.getStatusBarHeight(this);
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = 0;
            bottom.setPadding(0, 0, 0, ComponentInitializer.getNavigationBarHeight(this));
            centerTitle.setPadding(0, 0, 0, 0);
            rightControl.setPadding(0, 0, 0, 0);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && !MyApplication.hasBottomInset) {
            layoutParams.topMargin = DensityUtil.getStatusBarHeight(this);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            bottom.setPadding(0, 0, ComponentInitializer.getNavigationBarHeight(this), 0);
            centerTitle.setPadding(0, 0, ComponentInitializer.getNavigationBarHeight(this), 0);
            rightControl.setPadding(0, 0, ComponentInitializer.getNavigationBarHeight(this), 0);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.topMargin = DensityUtil.getStatusBarHeight(this);
            layoutParams.bottomMargin = ComponentInitializer.getBottomInset(this);
            layoutParams.rightMargin = 0;
            bottom.setPadding(0, 0, 0, 0);
            centerTitle.setPadding(0, 0, 0, 0);
            rightControl.setPadding(0, 0, 0, 0);
        }
        // Before KitKat the controller margins are all reset to 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
        }
        layoutParams.topMargin = 0;
        root.setLayoutParams(layoutParams);
        LinearLayout progressRoot = this.progressHelpLayout;
        FrameLayout volumeRoot = this.volumeHelpLayout;
        ImageView rewindImage = this.helpRewindImage;
        ImageView speedImage = this.helpSpeedImage;
        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) progressRoot.getLayoutParams();
        FrameLayout.LayoutParams volumeParams = (FrameLayout.LayoutParams) volumeRoot.getLayoutParams();
        // In portrait the progress and volume help hints are pushed inward and the rewind and
        // speed hints are hidden, in line with the buttons hidden at the end of this method.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            progressParams.setMargins(0, DensityUtil.dpToPx(this, 100.0f), 0, 0);
            volumeParams.setMargins(DensityUtil.dpToPx(this, 60.0f), 0, DensityUtil.dpToPx(this, 60.0f), DensityUtil.dpToPx(this, 100.0f));
            progressRoot.setLayoutParams(progressParams);
            volumeRoot.setLayoutParams(volumeParams);
            rewindImage.setVisibility(View.GONE);
            speedImage.setVisibility(View.GONE);
        } else {
            progressParams.setMargins(0, 0, 0, 0);
            volumeParams.setMargins(DensityUtil.dpToPx(this, 120.0f), 0, DensityUtil.dpToPx(this, 120.0f), DensityUtil.dpToPx(this, 0.0f));
            progressRoot.setLayoutParams(progressParams);
            volumeRoot.setLayoutParams(volumeParams);
            rewindImage.setVisibility(View.VISIBLE);
            speedImage.setVisibility(View.VISIBLE);
        }
        // A new ratio adapter is made on each call and attached after the layout manager is
        // switched. Landscape shows the six ratio names in one row, portrait in a 3-column grid of
        // two rows.
        this.ratioAdapter = new RatioAdapter(this);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.speedLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.screenRatioLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.ratioRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            this.sleepLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.speedText.setPadding(0, 0, 0, 0);
            this.screenRatioText.setPadding(0, 0, 0, 0);
            this.sleepText.setPadding(0, 0, 0, 0);
            this.menuLine1.setVisibility(View.GONE);
            this.menuLine2.setVisibility(View.GONE);
        } else {
            this.speedLayout.setOrientation(LinearLayout.VERTICAL);
            this.screenRatioLayout.setOrientation(LinearLayout.VERTICAL);
            this.ratioRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            this.sleepLayout.setOrientation(LinearLayout.VERTICAL);
            this.speedText.setPadding(0, 0, 0, DensityUtil.dpToPx(this, 12.0f));
            this.screenRatioText.setPadding(0, 0, 0, DensityUtil.dpToPx(this, 12.0f));
            this.sleepText.setPadding(0, 0, 0, DensityUtil.dpToPx(this, 12.0f));
            // In portrait the first divider follows the speed block, which onCreate shows only
            // from API 23 on.
            this.menuLine1.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
            this.menuLine2.setVisibility(View.VISIBLE);
        }
        this.ratioRecycler.setAdapter(this.ratioAdapter);
        // The rewind and fast-forward buttons exist only in landscape.
        this.speedButton.setVisibility(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
        this.rewindButton.setVisibility(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
    }

    /**
     * Each press closes the top open layer first, in this order: menu, screenshot overlay, sleep
     * overlay. With none open, a press at t=0 only shows the exit hint. A second press at t=1500
     * releases the player and leaves, while one at t=2500 shows the hint again and restarts the
     * 2-second window.
     */
    @Override
    public void onBackPressed() {
        if (this.menuLayout.getVisibility() == View.VISIBLE) {
            this.menuLayout.setVisibility(View.GONE);
            return;
        }
        if (this.screenShotLayout.getVisibility() == View.VISIBLE) {
            this.screenShotLayout.setVisibility(View.GONE);
            return;
        }
        if (this.sleepModeLayout.getVisibility() == View.VISIBLE) {
            this.sleepModeLayout.setVisibility(View.GONE);
            return;
        }
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
            this.lastBackPressTime = System.currentTimeMillis();
            LogTagBuilder.show(this, R.string.video_exit, this, 0);
            return;
        }
        this.releaseOnExit = true;
        this.releasePlayer();
        super.onBackPressed();
    }

    /**
     * Dispatches every registered button by view id. Most cases return directly.
     * close_screen_shots and both exits of screen_shot_save use break to reach the shared code
     * after the switch, which hides the screenshot overlay and may resume playback.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.close_screen_shots: {
                break;
            }
            case R.id.layout_sleep_mode: {
                this.turnOffSleepTimer();
                return;
            }
            // Pauses and hands the audio mode to the manager before releasePlayer runs.
            // audioOnlyMode keeps onStop from pausing again, and releaseOnExit makes releasePlayer
            // take the release path.
            case R.id.player_as_audio: {
                MediaPlayerManager.getInstance().pause();
                this.audioOnlyMode = true;
                this.releaseOnExit = true;
                MediaPlayerManager.getInstance().setAudioOnly(this);
                this.releasePlayer();
                AndroidUtil.end(this);
                return;
            }
            // Opens the list dialog for the current video. This button is visible only in list
            // play mode.
            case R.id.player_delete_video: {
                NewListDialog.show(this, MediaPlayerManager.getInstance().currentVideo, 0, 0);
                return;
            }
            // The selected state of the image and text mirrors the manager's looping flag. The
            // menu resyncs it from isLooping each time it opens.
            case R.id.player_loop_style: {
                if (this.loopImage.isSelected()) {
                    this.loopImage.setSelected(false);
                    this.loopText.setSelected(false);
                    MediaPlayerManager.getInstance().setLooping(false);
                    return;
                }
                this.loopImage.setSelected(true);
                this.loopText.setSelected(true);
                MediaPlayerManager.getInstance().setLooping(true);
                return;
            }
            // Leaves like a confirmed back press: releaseOnExit makes releasePlayer fully release
            // the player before the activity ends.
            case R.id.img_player_back: {
                this.releaseOnExit = true;
                this.releasePlayer();
                AndroidUtil.end(this);
                return;
            }
            // Sizes the screenshot preview from the orientation and the video's shape. In
            // landscape with a screen height of 1080, a portrait video gets 607x810 and a
            // landscape one 960x540. In portrait with a width of 1080, they get 540x720 and
            // 864x486. Integer division rounds down.
            case R.id.img_player_cut: {
                Configuration configuration = this.getResources().getConfiguration();
                ImageView screenshotImgView = this.screenShotImage;
                View screenshotCloseView = this.closeScreenShotButton;
                LinearLayout screenshotTvParent = this.screenShotTvParent;
                LinearLayout.LayoutParams screenshotImgViewLp = (LinearLayout.LayoutParams) screenshotImgView.getLayoutParams();
                FrameLayout.LayoutParams screenshotCloseLp = (FrameLayout.LayoutParams) screenshotCloseView.getLayoutParams();
                LinearLayout.LayoutParams screenshotTvParentLp = (LinearLayout.LayoutParams) screenshotTvParent.getLayoutParams();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (MediaPlayerManager.getInstance().isPortraitVideo()) {
                        screenshotImgViewLp.width = ComponentInitializer.getScreenSize(this)[1] * 9 / 16;
                        screenshotImgViewLp.height = ComponentInitializer.getScreenSize(this)[1] * 3 / 4;
                    } else {
                        screenshotImgViewLp.width = ComponentInitializer.getScreenSize(this)[1] * 8 / 9;
                        screenshotImgViewLp.height = ComponentInitializer.getScreenSize(this)[1] / 2;
                    }
                    screenshotCloseLp.setMargins(0, DensityUtil.dpToPx(this, 16.0f), DensityUtil.dpToPx(this, 40.0f), 0);
                    screenshotTvParentLp.setMargins(0, DensityUtil.dpToPx(this, 24.0f), DensityUtil.dpToPx(this, 0.0f), 0);
                } else {
                    if (MediaPlayerManager.getInstance().isPortraitVideo()) {
                        screenshotImgViewLp.width = ComponentInitializer.getScreenSize(this)[0] / 2;
                        screenshotImgViewLp.height = ComponentInitializer.getScreenSize(this)[0] * 2 / 3;
                    } else {
                        screenshotImgViewLp.width = ComponentInitializer.getScreenSize(this)[0] * 4 / 5;
                        screenshotImgViewLp.height = ComponentInitializer.getScreenSize(this)[0] * 9 / 20;
                    }
                    screenshotCloseLp.setMargins(0, DensityUtil.dpToPx(this, 16.0f), DensityUtil.dpToPx(this, 16.0f), 0);
                    screenshotTvParentLp.setMargins(0, DensityUtil.dpToPx(this, 64.0f), DensityUtil.dpToPx(this, 0.0f), 0);
                }
                screenshotCloseView.setLayoutParams(screenshotCloseLp);
                screenshotTvParent.setLayoutParams(screenshotTvParentLp);
                screenshotImgView.setLayoutParams(screenshotImgViewLp);
                // Records whether playback was running, so the shared code after the switch
                // resumes only what this screenshot paused.
                if (MediaPlayerManager.getInstance().isPlaying()) {
                    this.resumeOnStart = true;
                    MediaPlayerManager.getInstance().pause();
                } else {
                    this.resumeOnStart = false;
                }
                // frame time in microseconds
                long currentPosition = 1000L * (long) MediaPlayerManager.getInstance().getCurrentPosition();
                c.b.a.f.a_2 options = (c.b.a.f.f) new c.b.a.f.f()
                        .a(com.bumptech.glide.load.d.a.V.a, Long.valueOf(currentPosition));
                options.a(com.bumptech.glide.load.d.a.V.b, Integer.valueOf(3));
                // The frame request loads the current file at the current position, with the
                // options above. CutImageListener gets the result and fills the preview.
                c.b.a.p glideRequest = c.b.a.c_2.a(this).a();
                glideRequest.a(MediaPlayerManager.getInstance().getCurrentPath());
                glideRequest.a(options).a(new CutImageListener(this));
                return;
            }
            // Opens the equalizer while keeping the player alive. Only the surface is detached, so
            // audio can go on. Both flags are cleared, so onStop will pause unless something else
            // sets them again.
            case R.id.img_player_equalize: {
                this.releaseOnExit = false;
                this.audioOnlyMode = false;
                MediaPlayerManager.getInstance().setSurface(null);
                AndroidUtil.start(this, EqualizerActivity.class);
                return;
            }
            // With overlay permission, playback moves to a floating window. releaseOnExit is
            // false, so releasePlayer pauses and detaches the surface instead of releasing, and
            // speed is reset to 1.0 before startFloating. Without the permission, only the request
            // is started and nothing else changes.
            case R.id.img_player_floating: {
                if (FloatPermissionHelper.hasPermission(this)) {
                    this.audioOnlyMode = true;
                    this.releaseOnExit = false;
                    this.releasePlayer();
                    MediaPlayerManager.getInstance().setSpeed(1.0f);
                    this.updateSpeedColors();
                    MediaPlayerManager.getInstance().startFloating(this);
                    AndroidUtil.end(this);
                    return;
                }
                FloatPermissionHelper.requestPermission(this);
                return;
            }
            // Builds the playlist popup from the manager's list and current video, shows it at the
            // right edge and hides the controller. The selected video is handled by
            // PlaylistSelectListener.
            case R.id.img_player_list: {
                this.playlistPopup = new PlaylistPopupWindow(this, MediaPlayerManager.getInstance().videoList, MediaPlayerManager.getInstance().currentVideo);
                this.playlistPopup.setOnVideoSelectListener(new PlaylistSelectListener(this));
                if (!this.playlistPopup.isShowing()) {
                    this.playlistPopup.showAtLocation(view, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
                } else {
                    this.playlistPopup.dismiss();
                }
                this.controllerLayout.setVisibility(View.GONE);
                return;
            }
            // Clears any running controller animations before setLockState hides the panels, so a
            // finishing animation does not leave them in a stale state.
            case R.id.img_player_lock: {
                titleLayout.clearAnimation();
                bottomLayout.clearAnimation();
                leftControllerLayout.clearAnimation();
                rightControllerLayout.clearAnimation();
                setLockState(true);
                LogTagBuilder.show(this, R.string.play_lock, this, 0);
                return;
            }
            // Syncs the menu controls before showing it. For example, stream volume 9 of a maximum
            // of 15 sets the volume bar to 9 * 100 / 15 = 60.
            case R.id.img_player_more: {
                int volumePercent = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / this.maxVolume;
                this.voiceSeekBar.setProgress(volumePercent);
                int brightness = DensityUtil.getBrightness(this, this.useSystemBrightness);
                this.brightnessSeekBar.setProgress(brightness);
                this.controllerLayout.setVisibility(View.GONE);
                this.menuLayout.setVisibility(View.VISIBLE);
                this.loopImage.setSelected(MediaPlayerManager.getInstance().isLooping());
                this.loopText.setSelected(MediaPlayerManager.getInstance().isLooping());
                return;
            }
            // Flips the requested orientation between portrait and landscape. Any other current
            // orientation leaves it unchanged.
            case R.id.img_player_rotating: {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) return;
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            }
            case R.id.img_player_unlock: {
                this.setLockState(false);
                LogTagBuilder.show(this, R.string.play_unlock, this, 0);
                return;
            }
            // Toggles mute. The selected state means muted. The current volume is saved before
            // setting it to 0 and written back on unmute, without a sound or vibration.
            case R.id.img_player_volume: {
                if (this.volumeButton.isSelected()) {
                    this.volumeButton.setSelected(false);
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    return;
                }
                this.volumeButton.setSelected(true);
                this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                return;
            }
            // A tap on the video area toggles the controller. While locked only the container is
            // shown or hidden without animation, since setLockState already hid everything but the
            // unlock button. Each show schedules the 5-second auto-hide.
            case R.id.layout_player_controller_show: {
                ComponentInitializer.setFullScreen(this.decorView);
                if (this.controllerLayout.getVisibility() == View.VISIBLE) {
                    if (this.isLocked) {
                        this.controllerLayout.setVisibility(View.GONE);
                        return;
                    }
                    ControllerAnimator.animateController(this, this.controllerLayout, this.titleLayout, this.bottomLayout, this.leftControllerLayout, this.rightControllerLayout, false);
                    return;
                }
                if (this.isLocked) {
                    this.controllerLayout.setVisibility(View.VISIBLE);
                } else {
                    ControllerAnimator.animateController(this, this.controllerLayout, this.titleLayout, this.bottomLayout, this.leftControllerLayout, this.rightControllerLayout, true);
                }
                this.showControllerDelayed();
                return;
            }
            case R.id.layout_player_help_view: {
                this.helpView.setVisibility(View.GONE);
                return;
            }
            case R.id.layout_player_menu:
            case R.id.layout_player_menu_root_view: {
                this.menuLayout.setVisibility(View.GONE);
                return;
            }
            // Sleep options map to modes: 0 off, 1 ten minutes, 2 thirty, 3 sixty, 4 end of video,
            // 5 a custom length. Each timed choice registers this activity as listener, then
            // starts the timer, then stores the mode on the manager.
            case R.id.play_sleep_1: {
                this.sleepIndex = 0;
                MediaPlayerManager.getInstance().sleepMode = 0;
                this.updateSleepModeColors();
                this.turnOffSleepTimer();
                return;
            }
            case R.id.play_sleep_2: {
                MediaPlayerManager.getInstance().setSleepTimerListener(this);
                this.sleepIndex = 1;
                this.updateSleepModeColors();
                // 10 minutes is 600,000 ms. The toast gets the same number of minutes as text.
                MediaPlayerManager.getInstance().startSleepTimer(10L * 60000L);
                MediaPlayerManager.getInstance().sleepMode = 1;
                String toastText;
                toastText = this.getString(R.string.player_sleep_toast_text, "10");
                ToastUtil.show(this, 0, toastText);
                return;
            }
            case R.id.play_sleep_3: {
                MediaPlayerManager.getInstance().setSleepTimerListener(this);
                this.sleepIndex = 2;
                this.updateSleepModeColors();
                MediaPlayerManager.getInstance().startSleepTimer(30L * 60000L);
                MediaPlayerManager.getInstance().sleepMode = 2;
                String toastText;
                toastText = this.getString(R.string.player_sleep_toast_text, "30");
                ToastUtil.show(this, 0, toastText);
                return;
            }
            case R.id.play_sleep_4: {
                MediaPlayerManager.getInstance().setSleepTimerListener(this);
                this.sleepIndex = 3;
                this.updateSleepModeColors();
                MediaPlayerManager.getInstance().startSleepTimer(60L * 60000L);
                MediaPlayerManager.getInstance().sleepMode = 3;
                String toastText;
                toastText = this.getString(R.string.player_sleep_toast_text, "60");
                ToastUtil.show(this, 0, toastText);
                return;
            }
            // End-of-video mode only records mode 4 and registers the listener. No countdown is
            // started here.
            case R.id.play_sleep_5: {
                MediaPlayerManager.getInstance().setSleepTimerListener(this);
                this.sleepIndex = 4;
                this.updateSleepModeColors();
                MediaPlayerManager.getInstance().sleepMode = 4;
                String toastText;
                toastText = this.getString(R.string.player_sleep_the_end_toast_text);
                ToastUtil.show(this, 0, toastText);
                return;
            }
            // The custom length is chosen in a dialog, and the choice comes back through
            // startSleepTimer, which selects option 5.
            case R.id.play_sleep_6: {
                NewListDialog.showCustomSleepDialog(this);
                return;
            }
            // Speed entries 0 to 5 map to 0.5, 0.75, 1.0, 1.25, 1.5 and 2.0x. speedIndex is stored
            // with them so updateSpeedColors and refreshPlayerState stay in step.
            case R.id.play_speed_1: {
                this.speedIndex = 0;
                this.updateSpeedColors();
                MediaPlayerManager.getInstance().setSpeed(0.5f);
                return;
            }
            case R.id.play_speed_2: {
                this.speedIndex = 1;
                this.updateSpeedColors();
                MediaPlayerManager.getInstance().setSpeed(0.75f);
                return;
            }
            case R.id.play_speed_3: {
                this.speedIndex = 2;
                this.updateSpeedColors();
                MediaPlayerManager.getInstance().setSpeed(1.0f);
                return;
            }
            case R.id.play_speed_4: {
                this.speedIndex = 3;
                this.updateSpeedColors();
                MediaPlayerManager.getInstance().setSpeed(1.25f);
                return;
            }
            case R.id.play_speed_5: {
                this.speedIndex = 4;
                this.updateSpeedColors();
                MediaPlayerManager.getInstance().setSpeed(1.5f);
                return;
            }
            case R.id.play_speed_6: {
                this.speedIndex = 5;
                this.updateSpeedColors();
                MediaPlayerManager.getInstance().setSpeed(2.0f);
                return;
            }
            case R.id.player_controller_next: {
                MediaPlayerManager.getInstance().skip(true);
                return;
            }
            // Does nothing until the player is prepared. Pausing also requests and shows an ad
            // through AdManager, while resuming plays straight away.
            case R.id.player_controller_play: {
                if (MediaPlayerManager.getInstance().isPrepared()) {
                    if (MediaPlayerManager.getInstance().isPlaying()) {
                        MediaPlayerManager.getInstance().pause();
                        AdRequest adv = new AdRequestBuilder();
                        adv.setName("ADMOB_RECT_MAIN");
                        AdManager.obtain(adv).show(this, false);
                        return;
                    }
                    MediaPlayerManager.getInstance().play();
                    return;
                }
                return;
            }
            case R.id.player_controller_previous: {
                MediaPlayerManager.getInstance().skip(false);
                return;
            }
            // Saves the captured frame as a PNG in DCIM/Screenshots on external storage, named by
            // the yyyy-MM-dd_HH-mm-ss pattern. If no frame was captured, it tries
            // DensityUtil.decodeBitmap on the current file. On success it shows the path and asks
            // the media scanner to index the file. On failure it shows the failure message.
            case R.id.screen_shot_save: {
                if (this.screenShotBitmap == null) {
                    this.screenShotBitmap = DensityUtil.decodeBitmap(MediaPlayerManager.getInstance().getCurrentPath());
                }
                Bitmap shotBmp = screenShotBitmap;
                String path = Environment.getExternalStorageDirectory().toString() + File.separator + "DCIM" + File.separator + "Screenshots";
                File shotsFolder = new File(path);
                try {
                    if (!shotsFolder.exists()) {
                        shotsFolder.mkdirs();
                    }
                } catch (Exception e) {
                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // Locale.US keeps the digits in the file name ASCII whatever the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                String savePath = shotsFolder.getPath() + File.separator + sdf.format(new Date()) + ".png";
                int msgId;
                if (shotBmp == null) {
                    msgId = R.string.screenshot_failed;
                } else {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(savePath);
                        shotBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        ToastUtil.show(this, 0, this.getResources().getString(R.string.video_save_to) + savePath);
                        Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        updateIntent.setData(Uri.fromFile(new File(savePath)));
                        this.sendBroadcast(updateIntent);
                        break;
                    } catch (Exception ex) {
                        if (LogUtil.DEBUG) {
                            ex.printStackTrace();
                        }
                        msgId = R.string.screenshot_failed;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                LogTagBuilder.show(this, msgId, this, 0);
                break;
            }
            // Shares the frame through MediaStore: insertImage gives a content URI that other apps
            // can read. A missing bitmap or a failed insert shows the failure message and stops
            // before the chooser.
            case R.id.screen_shot_share: {
                this.screenShotLayout.setVisibility(View.GONE);
                if (this.screenShotBitmap == null) {
                    this.screenShotBitmap = DensityUtil.decodeBitmap(MediaPlayerManager.getInstance().getCurrentPath());
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                String shareUri = this.screenShotBitmap == null ? null : MediaStore.Images.Media.insertImage(this.getContentResolver(), this.screenShotBitmap, null, null);
                if (shareUri == null) {
                    LogTagBuilder.show(this, R.string.screenshot_failed, this, 0);
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareUri));
                this.startActivity(Intent.createChooser(intent, "\u5206\u4eab"));
                return;
            }
            default: {
                return;
            }
        }
        // closing or saving a screenshot hides it and resumes playback if it was playing
        this.screenShotLayout.setVisibility(View.GONE);
        if (this.resumeOnStart) {
            MediaPlayerManager.getInstance().play();
        }
    }

    /**
     * Binds views, window flags, listeners and restored player settings before registering for
     * player callbacks. createTime is used only to log the delay until onPrepared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        // Keeps the display on during playback. onSleepTimerFinished clears this flag and
        // turnOffSleepTimer sets it again.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_mediaplayer);
        // On API 21+ the window draws system bar backgrounds, drops translucent status and uses a
        // transparent status bar. Content is laid out stable and fullscreen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        this.applyActionBarHeight();
        this.decorView = this.getWindow().getDecorView();
        ComponentInitializer.setFullScreen(this.decorView);

        this.surfaceView = (SurfaceView) this.findViewById(R.id.player_surface_view);
        // The surface callbacks drive preparing and resuming, so nothing plays before
        // surfaceCreated.
        this.surfaceView.getHolder().addCallback(this);
        // Puts the video surface above the window and as a media overlay.
        this.surfaceView.setZOrderOnTop(true);
        this.surfaceView.setZOrderMediaOverlay(true);

        this.helpView = this.findViewById(R.id.layout_player_help_view);
        this.progressHelpLayout = this.findViewById(R.id.help_progress_layout);
        this.volumeHelpLayout = this.findViewById(R.id.help_volume_layout_parent);
        this.helpRewindImage = this.findViewById(R.id.player_help_rewind);
        this.helpSpeedImage = this.findViewById(R.id.player_help_speed);

        this.controllerLayout = (LinearLayout) this.findViewById(R.id.player_controller);
        this.rewindButton = this.findViewById(R.id.player_controller_rewind);
        this.speedButton = this.findViewById(R.id.player_controller_speed);
        this.playlistButton = this.findViewById(R.id.img_player_list);
        this.volumeButton = this.findViewById(R.id.img_player_volume);
        this.titleText = this.findViewById(R.id.text_player_title);
        this.startTimeText = this.findViewById(R.id.player_start_time);
        this.endTimeText = this.findViewById(R.id.player_end_time);
        this.loadingBar = this.findViewById(R.id.loading_progress_bar);
        this.loadingBar.setVisibility(View.VISIBLE);
        this.playButton = this.findViewById(R.id.player_controller_play);

        this.menuLayout = this.findViewById(R.id.layout_player_menu);
        this.findViewById(R.id.layout_player_menu_root_view).setOnClickListener(this);
        this.speedLayout = this.findViewById(R.id.layout_player_speed);
        this.screenRatioLayout = this.findViewById(R.id.layout_player_screen_ratio);
        this.ratioRecycler = this.findViewById(R.id.recycler_player_screen_ratio);
        this.sleepLayout = this.findViewById(R.id.layout_player_sleep);
        this.speedText = this.findViewById(R.id.tv_player_speed);
        this.screenRatioText = this.findViewById(R.id.tv_player_screen_ratio);
        this.sleepText = this.findViewById(R.id.tv_player_sleep);
        this.menuLine1 = this.findViewById(R.id.player_menu_line1);
        this.menuLine2 = this.findViewById(R.id.player_menu_line2);
        this.audioImage = this.findViewById(R.id.player_as_audio_img);
        this.audioText = this.findViewById(R.id.player_as_audio_text);
        this.audioImage.setSelected(false);
        this.audioText.setSelected(false);
        this.loopImage = this.findViewById(R.id.player_loop_style_img);
        this.loopText = this.findViewById(R.id.player_loop_style_text);
        this.loopImage.setSelected(false);
        this.loopText.setSelected(false);

        this.progressSeekBar = this.findViewById(R.id.player_seekbar);
        this.progressSeekBar.setOnSeekBarChangeListener(this);
        this.voiceSeekBar = this.findViewById(R.id.voice_seekbar);
        this.voiceSeekBar.setOnSeekBarChangeListener(this);
        this.brightnessSeekBar = this.findViewById(R.id.brightness_seekbar);
        this.brightnessSeekBar.setOnSeekBarChangeListener(this);

        this.screenShotLayout = this.findViewById(R.id.layout_screen_shots);
        this.screenShotImage = this.findViewById(R.id.screen_shots_img);
        this.closeScreenShotButton = this.findViewById(R.id.close_screen_shots);
        this.screenShotTvParent = this.findViewById(R.id.layout_screen_shots_tv_parent);
        this.sleepModeLayout = this.findViewById(R.id.layout_sleep_mode);
        this.unlockButton = this.findViewById(R.id.img_player_unlock);
        this.titleLayout = this.findViewById(R.id.layout_player_title);
        this.leftControllerLayout = this.findViewById(R.id.layout_player_left_controller);
        this.rightControllerLayout = this.findViewById(R.id.layout_player_right_controller);
        this.bottomControllerLayout = this.findViewById(R.id.layout_player_controller_bottom);
        this.bottomLayout = this.findViewById(R.id.layout_player_bottom);

        this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume button's selected state means muted. It starts from whether the music stream
        // is already at 0.
        this.volumeButton.setSelected(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        this.screenWidth = ComponentInitializer.getScreenSize(this)[0];
        this.screenHeight = ComponentInitializer.getScreenSize(this)[1];
        this.audioPosition = this.getIntent().getIntExtra("audio_position", 0);

        // Playlist and delete buttons appear only in list play mode.
        if (MediaPlayerManager.getInstance().getPlayMode() == MediaPlayerManager.MODE_LIST) {
            this.playlistButton.setVisibility(View.VISIBLE);
            this.findViewById(R.id.player_delete_video).setVisibility(View.VISIBLE);
        } else {
            this.playlistButton.setVisibility(View.GONE);
            this.findViewById(R.id.player_delete_video).setVisibility(View.GONE);
        }

        // Ratio, speed and sleep choices come from the manager singleton, so they carry over from
        // an earlier instance of this screen.
        this.screenRatioIndex = MediaPlayerManager.getInstance().getScreenRatioIndex();
        this.setScreenRatio(this.screenRatioIndex);
        this.speedIndex = MediaPlayerManager.getInstance().getSpeedIndex();
        this.sleepIndex = MediaPlayerManager.getInstance().sleepMode;
        this.updateSleepModeColors();
        this.updateSpeedColors();

        // The speed block and its divider are shown only from API 23 (M) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.speedLayout.setVisibility(View.VISIBLE);
            this.menuLine1.setVisibility(View.VISIBLE);
        } else {
            this.speedLayout.setVisibility(View.GONE);
            this.menuLine1.setVisibility(View.GONE);
        }

        // Registers this activity as the click listener for the ids given, two per call. onClick
        // then tells them apart by id.
        LogTagBuilder.setClickListeners(this, R.id.layout_player_help_view, this, R.id.layout_player_controller_show, this);
        LogTagBuilder.setClickListeners(this, R.id.img_player_back, this, R.id.img_player_more, this);
        LogTagBuilder.setClickListeners(this, R.id.img_player_list, this, R.id.img_player_lock, this);
        LogTagBuilder.setClickListeners(this, R.id.img_player_unlock, this, R.id.img_player_rotating, this);
        LogTagBuilder.setClickListeners(this, R.id.img_player_cut, this, R.id.img_player_volume, this);
        LogTagBuilder.setClickListeners(this, R.id.img_player_equalize, this, R.id.player_controller_previous, this);
        LogTagBuilder.setClickListeners(this, R.id.player_controller_play, this, R.id.player_controller_next, this);
        LogTagBuilder.setClickListeners(this, R.id.img_player_floating, this, R.id.layout_player_menu, this);
        LogTagBuilder.setClickListeners(this, R.id.player_as_audio, this, R.id.player_loop_style, this);
        LogTagBuilder.setClickListeners(this, R.id.player_delete_video, this, R.id.play_speed_1, this);
        LogTagBuilder.setClickListeners(this, R.id.play_speed_2, this, R.id.play_speed_3, this);
        LogTagBuilder.setClickListeners(this, R.id.play_speed_4, this, R.id.play_speed_5, this);
        LogTagBuilder.setClickListeners(this, R.id.play_speed_6, this, R.id.play_sleep_1, this);
        LogTagBuilder.setClickListeners(this, R.id.play_sleep_2, this, R.id.play_sleep_3, this);
        LogTagBuilder.setClickListeners(this, R.id.play_sleep_4, this, R.id.play_sleep_5, this);
        LogTagBuilder.setClickListeners(this, R.id.play_sleep_6, this, R.id.close_screen_shots, this);
        LogTagBuilder.setClickListeners(this, R.id.screen_shot_share, this, R.id.screen_shot_save, this);

        this.findViewById(R.id.layout_sleep_mode).setOnClickListener(this);
        // Rewind and fast-forward each get touch, long-click and click listeners. The long press
        // drives the repeated seekBy jumps.
        this.findViewById(R.id.layout_player_controller_show).setOnTouchListener(new ControllerTouchListener(this));
        this.findViewById(R.id.player_controller_rewind).setOnTouchListener(new RewindTouchListener(this));
        this.findViewById(R.id.player_controller_rewind).setOnLongClickListener(new RewindLongClickListener(this));
        this.findViewById(R.id.player_controller_rewind).setOnClickListener(new RewindClickListener(this));
        this.findViewById(R.id.player_controller_speed).setOnTouchListener(new SpeedTouchListener(this));
        this.findViewById(R.id.player_controller_speed).setOnLongClickListener(new SpeedLongClickListener(this));
        this.findViewById(R.id.player_controller_speed).setOnClickListener(new SpeedClickListener(this));

        // Registered last, after every view field is set, because the player callbacks use those
        // views.
        MediaPlayerManager.getInstance().setPlayerStateListener(this);
    }

    /**
     * Chooses the start position when the player is ready. A handed-over audioPosition wins once
     * and is then reset. Otherwise, in list mode, a video longer than 30 s with a saved position
     * resumes there, stepping back 5 s when the position is past 10 s. A 120000 ms video saved at
     * 45000 starts at 40000, one saved at 8000 starts at 8000, and a 25000 ms video always starts
     * at 0.
     */
    @Override
    public void onPrepared() {
        int startPos = 0;
        LogUtil.i("mytest", LogTagBuilder.newBuilder("onControllerPrepared():").append(System.currentTimeMillis() - this.createTime).toString());
        if (this.audioPosition == 0) {
            if (MediaPlayerManager.getInstance().getPlayMode() == MediaPlayerManager.MODE_LIST) {
                Video video = MediaPlayerManager.getInstance().currentVideo;
                int savedPos;
                // Videos from the database carry their own position, while other sources read it
                // from PlayHistoryManager by file path.
                if (MediaPlayerManager.getInstance().getPlaySource() == MediaPlayerManager.SOURCE_DB) {
                    savedPos = MediaPlayerManager.getInstance().currentVideo.getPlayPosition();
                } else {
                    savedPos = PlayHistoryManager.getInstance().getPosition(video.getPath());
                }
                if (video.getDuration() > 30000 && savedPos > 0) {
                    startPos = savedPos > 10000 ? savedPos - 5000 : savedPos;
                    LogTagBuilder.show(this, R.string.played_location, this, 0);
                }
            }
            MediaPlayerManager.getInstance().seekTo(startPos);
        } else {
            MediaPlayerManager.getInstance().seekTo(this.audioPosition);
            this.audioPosition = 0;
        }
        this.refreshPlayerState();
    }

    /**
     * Logs the error codes, then does the same as a stopped sleep timer: closes the playlist popup
     * and binds the manager to this activity.
     */
    @Override
    public void onError(int what, int extra) {
        LogUtil.d("mytest", "what:" + what + "extra:" + extra);
        this.onSleepTimerStop();
    }

    @Override
    public void onBufferUpdate(int bufferPercent) {
        LogUtil.d("mytest", "\u5f53\u524d\u7f13\u5b58\u7684\u8fdb\u5ea6\uff1a" + bufferPercent);
    }

    /**
     * Restarts the progress loop that seekBy and a drag of the progress bar removed.
     */
    @Override
    public void onSeekFinished() {
        LogUtil.d("mytest", LogTagBuilder.newBuilder("\u6539\u53d8\u8fdb\u5ea6\u5b8c\u6210").append(MediaPlayerManager.getInstance().getCurrentPosition()).toString());
        this.postProgressUpdate();
    }

    /**
     * When the timer runs out, shows the sleep overlay and lets the screen turn off. Tapping the
     * overlay runs turnOffSleepTimer.
     */
    @Override
    public void onSleepTimerFinished() {
        this.sleepModeLayout.setVisibility(View.VISIBLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onSleepTimerStop() {
        if (this.playlistPopup != null) this.playlistPopup.dismiss();
        MediaPlayerManager.getInstance().bindContext(this);
    }

    /**
     * Layout runs first so the margins match the new orientation, then the surface is resized
     * against the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        this.updateLayoutForOrientation(configuration);
        this.updateVideoSize();
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up or down leaves the muted state by restoring the saved volume before the
        // system adjusts it.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (this.volumeButton.isSelected()) {
                    this.volumeButton.setSelected(false);
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                // This check is posted so it reads the volume after the key has been applied.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        volumeButton.setSelected(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
                    }
                });
            }
        } else if (this.volumeButton.isSelected()) {
            this.volumeButton.setSelected(false);
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        // Always passes the key on, so the system still applies the volume change after the mute
        // state is cleared.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reacts only to user drags, not to setProgress calls. The brightness bar uses 0 to 255, so
     * 128 sets the window brightness to about 0.50. The progress bar is a percentage: at 25 with a
     * 200000 ms duration the start label shows 50 s. The volume bar scales 0 to 100 onto
     * maxVolume: 60 of 15 gives 9.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
        int id = seekBar.getId();
        if (id == R.id.brightness_seekbar) {
            this.useSystemBrightness = false;
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.screenBrightness = (float) progress / 255.0f;
            this.getWindow().setAttributes(lp);
            return;
        }
        if (id == R.id.player_seekbar) {
            // While dragging, the auto-hide and the progress loop are stopped, so neither hides
            // the controller nor moves the bar. onStopTrackingTouch starts them again.
            this.cancelHideMenu();
            this.handler.removeCallbacks(this.progressUpdater);
            if (this.volumePopup != null && this.volumePopup.isShowing()) {
                String currentPath = MediaPlayerManager.getInstance().getCurrentPath();
                this.volumePopup.updatePreview(currentPath, progress);
            }
            seekBar.setProgress(progress);
            this.startTimeText.setText(DensityUtil.formatTime(MediaPlayerManager.getInstance().getDuration() * progress / 100 / 1000));
            return;
        }
        if (id != R.id.voice_seekbar) return;
        int newVolume = this.maxVolume * progress / 100;
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // Only progress 0 marks the button as muted. A small value that rounds to index 0, such as
        // 5 with a maximum of 15, leaves it unselected.
        if (progress == 0) {
            this.volumeButton.setSelected(true);
        } else {
            this.volumeButton.setSelected(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows a preview popup over the controller while the progress bar is dragged. It is created
     * lazily and reused until dismissPopups clears it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.player_seekbar) {
            if (this.volumePopup == null) {
                this.volumePopup = new VolumePopupWindow(this);
            }
            View anchor = this.controllerLayout;
            this.volumePopup.showAt(anchor);
        }
    }

    /**
     * Samples whether the player was playing before pausing, so surfaceCreated can restore that
     * state. In audio or floating mode playback must go on, so the player and resumeOnStart are
     * left alone.
     */
    @Override
    protected void onStop() {
        this.stoppedByUser = true;
        if (!this.audioOnlyMode) {
            if (MediaPlayerManager.getInstance().isPlaying()) {
                MediaPlayerManager.getInstance().pause();
                this.resumeOnStart = true;
            } else {
                this.resumeOnStart = false;
            }
        }
        super.onStop();
    }

    /**
     * Converts the bar's percentage into ms on release: 25 with a 200000 ms duration seeks to
     * 50000. The auto-hide timer starts again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.player_seekbar) {
            if (this.volumePopup != null) {
                this.volumePopup.dismiss();
            }
            MediaPlayerManager.getInstance().seekTo(seekBar.getProgress() * MediaPlayerManager.getInstance().getDuration() / 100);
            this.showControllerDelayed();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Hands the holder to the manager on every surface change, so the player always draws to
        // the current surface.
        MediaPlayerManager.getInstance().setSurface(surfaceHolder);
    }

    /**
     * Three cases. If the player is prepared and the screen was stopped, it restores the play
     * state sampled in onStop: paused at the same spot, or playing. If it is prepared and the
     * screen was never stopped, it fills the screen and plays. If it is not prepared, it prepares,
     * or leaves with a "file not found" message when no path is set.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogUtil.d("mytest", "surfaceCreated()");
        boolean prepared = MediaPlayerManager.getInstance().isPrepared();
        if (prepared) {
            if (this.stoppedByUser) {
                if (!this.resumeOnStart) {
                    MediaPlayerManager.getInstance().pause();
                    // Seeking to the current position while paused makes the player redraw that
                    // frame on the new surface.
                    MediaPlayerManager.getInstance().seekTo(MediaPlayerManager.getInstance().getCurrentPosition());
                } else {
                    MediaPlayerManager.getInstance().play();
                }
            } else {
                this.refreshPlayerState();
                MediaPlayerManager.getInstance().play();
            }
        } else if (MediaPlayerManager.getInstance().getCurrentPath() == null) {
            ToastUtil.show(this, 0, this.getResources().getString(R.string.video_play_file_not_found_exception));
            AndroidUtil.end(this);
        } else {
            MediaPlayerManager.getInstance().prepare();
        }
        this.volumeButton.setSelected(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Cancels any pending hide before posting a new one, so only one timer runs. The controller
     * hides 5000 ms after the last interaction.
     */
    final void showControllerDelayed() {
        this.cancelHideMenu();
        this.handler.postDelayed(this.hideMenuTask, 5000L);
    }

    public void cancelHideMenu() {
        this.handler.removeCallbacks(this.hideMenuTask);
    }

    /**
     * Removing before posting keeps exactly one progress loop running, however often this is
     * called.
     */
    final void postProgressUpdate() {
        this.handler.removeCallbacks(this.progressUpdater);
        this.handler.post(this.progressUpdater);
    }

    /**
     * Locking hides every panel except the unlock button and detaches the progress bar's listener,
     * so no seek happens while locked. Unlocking reattaches this activity as the listener.
     * isLocked is read by the tap handler in onClick.
     */
    private void setLockState(boolean locked) {
        this.titleLayout.setVisibility(locked ? View.GONE : View.VISIBLE);
        this.leftControllerLayout.setVisibility(locked ? View.GONE : View.VISIBLE);
        this.rightControllerLayout.setVisibility(locked ? View.GONE : View.VISIBLE);
        this.bottomControllerLayout.setVisibility(locked ? View.GONE : View.VISIBLE);
        this.unlockButton.setVisibility(locked ? View.VISIBLE : View.GONE);
        if (locked) {
            this.progressSeekBar.setOnSeekBarChangeListener(null);
            this.progressSeekBar.setClickable(false);
            this.progressSeekBar.setEnabled(false);
            this.progressSeekBar.setSelected(false);
            this.progressSeekBar.setFocusable(false);
        } else {
            this.progressSeekBar.setOnSeekBarChangeListener(this);
            this.progressSeekBar.setClickable(true);
            this.progressSeekBar.setEnabled(true);
            this.progressSeekBar.setSelected(true);
            this.progressSeekBar.setFocusable(true);
        }
        this.isLocked = locked;
    }

    /**
     * Always marks the manager inactive and stops the progress loop. With releaseOnExit it also
     * drops this activity as listener and releases the player. Without it, it only pauses and
     * detaches the surface, so the floating or equalizer screen can keep the same player.
     */
    public void releasePlayer() {
        MediaPlayerManager.getInstance().setActive(false);
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.releaseOnExit) {
            MediaPlayerManager.getInstance().setPlayerStateListener(null);
            MediaPlayerManager.getInstance().release();
        } else {
            MediaPlayerManager.getInstance().pause();
            MediaPlayerManager.getInstance().setSurface(null);
        }
    }

    /**
     * Helper runnables that hold this activity. progressUpdater is posted by postProgressUpdate
     * and removed during seeks, and hideMenuTask is posted by showControllerDelayed.
     */
    public Runnable progressUpdater = new ProgressUpdater(this);
    Runnable hideOnEndTask = new HideOnEndTask(this);
    private Runnable hideMenuTask = new HideMenuTask(this);
    /**
     * Playlist button, shown only in list play mode.
     */
    private ImageView playlistButton;
}
