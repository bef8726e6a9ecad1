/*
 * Lets the user pick a time range of the static currentVideo with a range bar while previewing it
 * through a MediaPlayer drawn on a SurfaceView. onCreate pauses the app's playback, builds a
 * CutInfo for the video and, only when the video has a name or path, binds views and listeners and
 * starts the loading-dot animation. Once the surface exists, surfaceCreated starts a
 * VideoFrameTask for the range bar and prepares the player asynchronously. The range lives in
 * leftPercent and rightPercent, which the time texts scale by the track length; cutVideo hands
 * chosen times to a CutVideoTask, and openCutResult reloads the resulting or original file and
 * shows a CutResultDialog.
 */
package com.prisario.videoplayer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Video;
import com.lb.library.LogUtil;
import com.mine.videoplayer.R;
import util.DensityUtil;
import app.media.player.dialog.CutDialogHost;
import app.media.player.dialog.CutResultDialog;
import app.media.player.manager.DataSaver;
import app.media.player.manager.VideoFrameTask;
import app.media.player.manager.task.ControllerAnimator;
import app.media.player.manager.task.CutInfo;
import app.media.player.manager.task.CutVideoTask;
import app.media.player.manager.task.LoadVideoTask;
import app.media.player.util.ActivityStackManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VideoCutActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Must be set before the activity starts; being static, every instance reads the same video,
     * and onCreate, surfaceCreated and the time texts all read it.
     */
    public static Video currentVideo;
    public static boolean isCutting;

    Executor executor = Executors.newFixedThreadPool(100);


    /**
     * Player position in milliseconds, stored in onStop.
     */
    int savedPosition = 0;
    Handler progressHandler = new Handler();
    /**
     * Posted on progressHandler from surfaceCreated once a player exists.
     */
    Runnable progressUpdater = new ProgressRunnable(this);
    MediaPlayer mediaPlayer;
    RelativeLayout loadingLayout;

    /**
     * Range ends as percentages of the track, 0 to 100, starting at the full range;
     * updateSelectTimeText turns their difference into seconds.
     */
    int leftPercent = 0;
    int rightPercent = 100;
    ImageView saveButton;
    public float scaleFactor;
    TextView startTimeText;
    RangeBar rangeBar;
    CutDialogHost dialogHost;
    /**
     * Both outcomes dismiss running animators, save data and start a LoadVideoTask on a file, then
     * show a CutResultDialog whose path argument is the new file on success or the old one on
     * failure, each with its own listener. On failure the load sits in a try, so an exception
     * there still lets the dialog show.
     */
    public void openCutResult(boolean success, String path, String oldPath) {
        CutResultDialog resultDialog;
        if (success) {
            ControllerAnimator.dismissAll(this);
            DataSaver.getInstance().save();
            new LoadVideoTask(this, new File(path));
            resultDialog = new CutResultDialog();
            Bundle arguments = new Bundle();
            arguments.putString("path", path);
            resultDialog.setArguments(arguments);
            resultDialog.setCutResultListener(new CutSuccessListener(this));
        } else {
            ControllerAnimator.dismissAll(this);
            DataSaver.getInstance().save();
            try {
                new LoadVideoTask(this, new File(oldPath));
            } catch (Exception e) {
                if (LogUtil.debug) {
                    e.printStackTrace();
                }
            }
            resultDialog = new CutResultDialog();
            Bundle arguments = new Bundle();
            arguments.putString("path", oldPath);

            resultDialog.setArguments(arguments);
            resultDialog.setCutResultListener(new CutFailureListener(this));

        }
        resultDialog.a(l(), null);
    }
    boolean paused = false;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout surfaceContainer;
    private TextView endTimeText;
    private TextView selectTimeText;
    private TextView titleText;
    private CutInfo videoSizeInfo;

    boolean isActive = true;
    @SuppressLint("HandlerLeak")
    Handler playbackHandler = new PlaybackHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_video_cut);
        this.applyActionBarHeight();
        MyApplication musicApplication = (MyApplication) this.getApplication();
        // Pauses the app's own playback so it does not play over the preview.
        if (musicApplication.serviceManager.isPlaying()) {
            musicApplication.serviceManager.pause();
        }

        // Built before the check below, so it receives currentVideo as it is.
        this.videoSizeInfo = ActivityStackManager.createCutInfo(currentVideo);
        // Views and listeners are set up only when a video with a name or a path is present;
        // otherwise the layout is shown with nothing wired.
        if (currentVideo != null && (currentVideo.getName() != null || currentVideo.getPath() != null)) {
            this.findViewById(R.id.title_back).setOnClickListener(new BackClickListener(this));
            this.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.surfaceView_layout).setOnClickListener(new SurfaceClickListener(this));
            this.surfaceContainer = (RelativeLayout) this.findViewById(R.id.surfaceView_layout);
            this.surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
            // Places the video surface above the window so the preview is not hidden behind the
            // layout.
            this.surfaceView.setZOrderOnTop(true);
            this.surfaceView.setZOrderMediaOverlay(true);
            this.rangeBar = (RangeBar) this.findViewById(R.id.rangebar);
            this.rangeBar.setBackgroundColor(this.getResources().getColor(R.color.black));
            this.rangeBar.a(new RangeChangeListener(this));
            this.rightPercent = this.rangeBar.b();
            this.leftPercent = this.rangeBar.a();
            this.surfaceHolder = this.surfaceView.getHolder();
            // surfaceCreated runs once the surface exists, after onCreate has bound the views
            // below, so it can rely on rangeBar and the texts.
            this.surfaceHolder.addCallback(this);
            this.rangeBar.a(100);
            this.rangeBar.a(new RangeSeekListener(this));
            this.startTimeText = (TextView) this.findViewById(R.id.start_time);
            this.startTimeText.setText(DensityUtil.formatTime(0));
            this.endTimeText = (TextView) this.findViewById(R.id.end_time);
            this.selectTimeText = (TextView) this.findViewById(R.id.select_time);
            // The track length is divided by 1000 before formatting, the same scale applied to the
            // player's millisecond position in updateStartTimeText.
            this.selectTimeText.setText(this.getString(R.string.cut_video_select_time, DensityUtil.formatTime(currentVideo.getTrack() / 1000)));
            this.saveButton = (ImageView) this.findViewById(R.id.title_save);
            this.saveButton.setEnabled(false);
            this.saveButton.setOnClickListener(new SaveClickListener(this));
            this.updateEndTimeText();
            this.titleText = (TextView) this.findViewById(R.id.title_name);
            this.titleText.setText(currentVideo.getName());
            this.loadingLayout = (RelativeLayout) this.findViewById(R.id.loading_layout);
            this.pointImage1 = (ImageView) this.findViewById(R.id.point1);
            this.pointImage2 = (ImageView) this.findViewById(R.id.point2);
            this.pointImage3 = (ImageView) this.findViewById(R.id.point3);
            // Starts the loading-dot animation; onDestroy removes pointUpdater from the handler.
            this.pointHandler.post(this.pointUpdater);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs each time the surface is created. Any exception from starting the frame task is
        // swallowed so the player is still set up. An older player is released before a new one is
        // made, and an IOException from setDataSource releases and nulls the new one, which skips
        // the prepare block below.
        try {
            (new VideoFrameTask(this, this.rangeBar, this.videoSizeInfo, currentVideo, new LoadCallback(this))).execute("");
        } catch (Exception ex) {
        }

        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        try {
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(currentVideo.getPath());
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDisplay(this.surfaceHolder);
        } catch (IOException e) {
            if (LogUtil.debug) {
                e.printStackTrace();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        // Sizes the surface from the CutInfo width and height; it only acts when a player exists.
        this.updateSurfaceSize();
        if (this.mediaPlayer != null) {
            this.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
            this.progressHandler.post(this.progressUpdater);
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void cutVideo(long startTime, long endTime, String newPath) {
        (new CutVideoTask(this, currentVideo, this.videoSizeInfo.getOutputDir(), startTime, endTime, newPath, new CutCallback(this))).execute(new String[0]);
    }

    public void updateSurfaceSize() {
        if (this.mediaPlayer != null && this.surfaceView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            int[] size = this.computeSurfaceSize(0, this.videoSizeInfo.getWidth(), this.videoSizeInfo.getHeight());
            layoutParams.width = size[0];
            layoutParams.height = size[1];
            this.surfaceView.setLayoutParams(layoutParams);
        }

    }

    public int[] computeSurfaceSize(int i, int width, int height) {
        // The first parameter is not used; the ratio is width over height, so 1920 by 1080 gives
        // about 1.78 and 1080 by 1920 about 0.56.
        float videoRatio = (float) width / (float) height;
        return this.fitSizeToRatio(this, videoRatio);
    }

    // Fits the video into the container while keeping its aspect ratio
    public int[] fitSizeToRatio(Context context, float videoRatio) {
        // Wider-than-tall videos take the full container width and a height from the ratio; all
        // others take the full height, then fall back to the full width if that width would
        // overflow. With a 1080 by 1500 container, ratio 0.5625 gives 843 by 1500, while ratio 1.0
        // first gives 1500 by 1500, too wide, so it becomes 1080 by 1080. Before layout the
        // container is 0 by 0, giving 0 by 0.
        float containerWidth = (float) this.surfaceContainer.getWidth();
        float containerHeight = (float) this.surfaceContainer.getHeight();
        int width;
        int height;
        if (videoRatio > 1.0F) {
            width = (int) containerWidth;
            height = (int) ((float) width / videoRatio);
        } else {
            height = (int) containerHeight;
            width = (int) ((float) height * videoRatio);
            if ((float) width > containerWidth) {
                width = (int) containerWidth;
                height = (int) ((float) width / videoRatio);
            }
        }

        return new int[]{width, height};
    }

    private ImageView pointImage1;
    public Drawable playIcon;
    private ImageView pointImage2;
    private ImageView pointImage3;
    /**
     * Current step of the loading dots, starting at 3; updatePointImages draws a step.
     */
    int pointState = 3;
    Handler pointHandler = new Handler();
    Runnable pointUpdater = new PointRunnable(this);

    // Enlarges the loading dot of the given step and shrinks the others
    public void updatePointImages(int pointState) {
        // Step 1, 2 or 3 enlarges that dot; any other value leaves the images as they are. The
        // arrow cases do not fall through.
        switch (pointState) {
            case 3 -> {
                pointImage1.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                pointImage2.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                pointImage3.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
            }
            case 2 -> {
                pointImage1.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                pointImage2.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
                pointImage3.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
            }
            case 1 -> {
                pointImage1.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
                pointImage2.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                pointImage3.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
            }
        }

    }

    protected void onDestroy() {
        // Stops and releases the player and nulls the field so nothing reaches a released player,
        // then drops the pending dot update so it does not run after destroy.
        super.onDestroy();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        this.pointHandler.removeCallbacks(this.pointUpdater);
    }

    protected void onPause() {
        super.onPause();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }

        // Shows the play layout so the preview appears paused when the user returns.
        this.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
    }

    protected void onStop() {
        this.isActive = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.isPlaying();
            this.savedPosition = this.mediaPlayer.getCurrentPosition();
        }
        super.onStop();
    }

    /**
     * Requires mediaPlayer to be non-null; shows the play layout and marks the preview as paused.
     */
    public void pausePlayback() {
        this.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
        this.mediaPlayer.pause();
        this.paused = true;
    }

    public void updateEndTimeText() {
        this.endTimeText.setText(DensityUtil.formatTime(currentVideo.getTrack() / 1000));
    }

    public void updateSelectTimeText() {
        // Integer math from the two percentages: right 80, left 20 and a 120000 track give 60 *
        // 120000 / 100 / 1000 = 72 seconds.
        this.selectTimeText.setText(this.getString(R.string.cut_video_select_time, DensityUtil.formatTime((this.rightPercent - this.leftPercent) * currentVideo.getTrack() / 100 / 1000)));
    }

    public void updateStartTimeText() {
        // The text shows the player's current position divided by 1000, so mediaPlayer must be
        // non-null here.
        int leftSeconds = currentVideo.getTrack() * this.leftPercent / 100 / 1000;
        this.startTimeText.setText(DensityUtil.formatTime(this.mediaPlayer.getCurrentPosition() / 1000));
    }

}
