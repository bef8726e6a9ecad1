/*
 * Lets the user choose a time range of one video, preview it and write that range out as a new
 * file. The item from the intent feeds a MediaPlayerController that plays into the SurfaceView.
 * The VideoCutRangeView reports the selection as fractions, which onRangeChanged turns into
 * leftTime and rightTime and shows as text. Controls stay off until onMediaLoaded. Saving goes
 * through CutVideoDialog to cutVideo and TrimLauncher, whose progress, error and doFinish
 * callbacks drive a progress dialog. A finished file is media-scanned, added to MediaLibrary and
 * offered in CutShareDialog, after which the activity ends.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.bus.EventBus;

import com.prisario.ffmpegtrimlib.convertmp3.VTAFfmpegServiceWrapper;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import util.Logger;
import util.StatusBarUtil;
import util.ToastUtil;
import app.video.dialog.CutShareDialog;
import app.video.dialog.CutVideoDialog;
import app.video.dialog.VideoCutProgressDialog;
import app.video.dialog.VideoDialogs;
import event.QueueChangedEvent;
import app.drawable.ShareUtils;
import playback.MediaPlayerController;
import task.DelayedTaskRunner;
import app.theme.Theme;
import thumbnail.ThumbnailLoader;
import app.trim.TrimLauncher;
import util.PathUtil;
import app.player.common.PermissionUtil;
import app.player.common.TimeFormatter;
import data.MediaLibrary;

import java.io.File;
import java.util.Collections;

public class VideoCutActivity extends BaseActivity implements
        SurfaceHolder.Callback,
        VideoCutRangeView.OnViewRangeChangedListener,
        MediaPlayerController.PlayerListener,
        View.OnClickListener,
        ThumbnailLoader.ThumbnailListener,
        VTAFfmpegServiceWrapper.CutCallback {

    private MediaItem mediaItem;
    private MediaPlayerController player;
    private SurfaceView surfaceView;
    private ImageView playButton;
    private ImageView saveButton;
    private TrimLauncher cutter;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView selectTimeText;
    private View container;
    /**
     * Set when playback failed on a path that needs a permission; onResume then closes the screen
     * if the permission is still missing.
     */
    private boolean needsPermission;
    /**
     * Selection bounds in the units of mediaItem.getDuration(). rightTime starts at the full
     * duration in bindView, and both are recomputed on every range change; doFinish uses their
     * difference as the new item's duration.
     */
    private int leftTime;
    private int rightTime;
    private ThumbnailLoader thumbnailLoader;
    private VideoCutRangeView rangeView;
    /**
     * Target file of the last started cut, read by doFinish when it asks the media scanner to
     * index the result.
     */
    private String outputPath;
    private VideoCutProgressDialog progressFragment;
    /**
     * Blocks a second cutVideo call. It is set by the progress callback and cleared on error or
     * finish.
     */
    private boolean isCutting;

    /**
     * Copies the current range into longs and starts a new TrimLauncher with this activity as its
     * callback, then pauses the preview. The call returns at once once a progress callback has set
     * isCutting.
     */
    private void cutVideo(final String path) {
        if (isCutting) return;
        outputPath = path;
        final long lt = leftTime;
        final long rt = rightTime;
        if (Logger.DEBUG) {
            Log.e("VideoCutter", "leftTime:" + TimeFormatter.formatDuration(lt));
            Log.e("VideoCutter", "rightTime:" + TimeFormatter.formatDuration(rt));
        }
        cutter = new TrimLauncher();
        cutter.cut(mediaItem, path, lt, rt, this);
        player.pause();
    }

    /**
     * The item travels under the extra key "video", which interceptBeforeSetContentView reads
     * back.
     */
    public static void launch(Activity context, MediaItem mediaItem) {
        Intent intent = new Intent(context, VideoCutActivity.class);
        intent.putExtra("video", mediaItem);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Keeps the display on while the user previews and cuts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaItem = getIntent().getParcelableExtra("video");
        // With no item in the intent, a placeholder from MediaItem.createEmpty(1) is used so later
        // code has a non-null item.
        if (mediaItem == null) {
            mediaItem = MediaItem.createEmpty(1);
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        findViewById(R.id.title_back).setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText(mediaItem.getTitle());
        playButton = (ImageView) findViewById(R.id.video_cut_play);
        playButton.setOnClickListener(this);
        container = findViewById(R.id.video_cut_container);
        container.setOnClickListener(this);
        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        rangeView = (VideoCutRangeView) this.findViewById(R.id.video_cut_range_view);
        rangeView.setOnViewRangeChangedListener(this);
        startTimeText = (TextView) findViewById(R.id.start_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        selectTimeText = (TextView) findViewById(R.id.select_time);
        player = new MediaPlayerController();
        player.setPlayerListener(this);
        player.setMediaItem(mediaItem);
        // The whole video counts as selected until onMediaLoaded resets the range to 0..1.
        rightTime = mediaItem.getDuration();
        // Controls stay disabled until the media has been loaded
        setControlsEnabled(false);
        // Thumbnails for the range view's strip arrive one by one in onThumbnailReady.
        thumbnailLoader = new ThumbnailLoader();
        thumbnailLoader.setListener(this);
        thumbnailLoader.load(rangeView, mediaItem);
    }

    @Override
    public boolean isNavigationBarWhite(Theme theme) {
        return false;
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlayerError() {
        // After a 500 ms delay, checks whether the video's path needs a permission. If it does, it
        // shows the permission dialog and sets needsPermission, so that onResume can close the
        // screen when the user returns without granting it.
        DelayedTaskRunner.runDelayed("onPlayerError", new Runnable() {
            @Override
            public void run() {
                if (PathUtil.requiresPermission(mediaItem.getPath())) {
                    VideoDialogs.showOpenVideoPermissionDialog(VideoCutActivity.this);
                    needsPermission = true;
                }
            }
        }, 500L);
    }

    @Override
    public void onPlayProgress(int progress) {
        // Converts the playback position to a fraction of the duration, e.g. 15000 of 60000 gives
        // 0.25 on the range view.
        rangeView.setProgress((float) progress / mediaItem.getDuration(), false);
    }

    @Override
    public void onMediaLoaded(final MediaItem mediaItem) {
        // Calls play and then pause at the end. In between it resets the range to the whole clip
        // through onRangeChanged with isDragging false, so only the fields and labels change, not
        // the player's start and end positions.
        player.play();
        onRangeChanged(rangeView, false, 0f, 1f);
        setControlsEnabled(true);
        // The selected range must be at least one second long
        rangeView.setMinRange(1000.0F / mediaItem.getDuration());
        // Sizing runs in a posted Runnable so the parent has been laid out and reports its real
        // width and height.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                // Fit the surface into its parent while keeping the video's aspect ratio
                View parent = (View) surfaceView.getParent();
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                int videoWidth = mediaItem.getWidth();
                int videoHeight = mediaItem.getHeight();
                int dw = parentWidth;
                int dh = parentHeight;
                // Compares aspect ratios by cross-multiplying. Take a parent of 1080x1920 and a
                // video of 1920x1080: 1080*1080 = 1166400 is not greater than 1920*1920 = 3686400,
                // so the width stays 1080 and the height becomes 1080*1080/1920 = 607.
                if (parentWidth * videoHeight > parentHeight * videoWidth) {
                    dw = (int) ((float) (parentHeight * videoWidth) / videoHeight);
                } else {
                    dh = (int) ((float) (parentWidth * videoHeight) / videoWidth);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = dw;
                layoutParams.height = dh;
                surfaceView.setLayoutParams(layoutParams);
            }
        });
        player.pause();
    }

    @Override
    public void onSeekPosition(VideoCutRangeView rangeView, boolean isDragging, float position) {
        if (isDragging) {
            // Only user drags seek the player. A fraction of 0.5 of a 60000 duration seeks to
            // 30000.
            int seekTo = (int) (position * mediaItem.getDuration());
            player.seekTo(seekTo, false);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public void onThumbnailReady(int index, MediaItem mediaItem, Bitmap bitmap) {
        rangeView.setScrollPaintBitmap(bitmap);
    }

    @Override
    public void onRangeChanged(VideoCutRangeView rangeView, boolean isDragging, float left, float right) {
        if (Logger.DEBUG) {
            Log.e("VideoCutActivity", "onViewRangeChanged left:" + left + " right:" + right);
        }
        // Fractions are truncated to int. With left 0.1 and right 0.6 of a 60000 duration, the
        // fields become 6000 and 36000 and the label shows a 30000 selection.
        leftTime = (int) (left * mediaItem.getDuration());
        rightTime = (int) (right * mediaItem.getDuration());
        // Player bounds are pushed only during a drag, and only when they differ from what the
        // player already has.
        if (isDragging) {
            int playerLeft = player.getStartPosition();
            if (playerLeft != leftTime) {
                player.setStartPosition(leftTime);
            }
            int playerRight = player.getEndPosition();
            if (playerRight != rightTime) {
                player.setEndPosition(rightTime);
            }
        }
        startTimeText.setText(TimeFormatter.formatDuration(leftTime));
        endTimeText.setText(TimeFormatter.formatDuration(rightTime));
        selectTimeText.setText(getString(R.string.cut_video_select_time, TimeFormatter.formatDuration(rightTime - leftTime)));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player gets the holder once the surface exists. surfaceDestroyed and surfaceChanged
        // do nothing.
        player.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_cut_play:
                player.play();
                break;
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_save:
                showSaveDialog();
                break;
            // Tapping the video area toggles playback, while the play button can only start it.
            case R.id.video_cut_container:
                player.togglePlay();
                break;
        }
    }

    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        container.setEnabled(enabled);
    }

    /**
     * Once the user confirms a path, the cut starts and a progress dialog is added.
     * commitAllowingStateLoss lets both transactions run even after the activity's state has been
     * saved.
     */
    private void showSaveDialog() {
        CutVideoDialog dialog = CutVideoDialog.newInstance(mediaItem);
        dialog.setOnCutListener(new CutVideoDialog.OnCutListener() {
            @Override
            public void onCut(String path) {
                cutVideo(path);
                progressFragment = VideoCutProgressDialog.newInstance();
                getSupportFragmentManager().beginTransaction().add(progressFragment, null).commitAllowingStateLoss();
            }
        });
        getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Along with releasing the player and thumbnail loader, kills the current task of the
        // shared VTAFfmpegServiceWrapper, so leaving the screen stops a running cut.
        player.release();
        thumbnailLoader.release();
        VTAFfmpegServiceWrapper.get().killTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void error() {
        // Dismisses the progress dialog only if it is still attached and shows an error toast; the
        // activity stays open so the user can try again.
        isCutting = false;
        if (progressFragment != null && progressFragment.isAdded()) {
            progressFragment.dismissAllowingStateLoss();
        }
        ToastUtil.show(this, R.string.video_cut_error);
    }

    @Override
    public void doFinish() {
        isCutting = false;
        if (progressFragment != null && progressFragment.isVisible()) {
            progressFragment.updateProgress(100);
        }
        // The scan result decides what happens next. The UI work is posted with runOnUiThread
        // because the scanner's callback can arrive off the main thread.
        MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {

            }

            @Override
            public void onScanCompleted(final String path, Uri uri) {
                // A null path means the scan reported nothing. In that case the library is left
                // alone, and the UI branch shows an error and ends the activity.
                if (path != null) {
                    // The cut joins the library, so the lists show it when they reload.
                    MediaItem cut = new MediaItem();
                    cut.setMediaType(MediaItem.TYPE_VIDEO);
                    cut.setPath(path);
                    cut.setTitle(PathUtil.getFileName(path, false));
                    cut.setSize(new File(path).length());
                    cut.setDuration(rightTime - leftTime);
                    MediaLibrary.insertItems(Collections.singletonList(cut));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (path != null) {
                            if (progressFragment != null && progressFragment.isVisible()) {
                                progressFragment.dismissAllowingStateLoss();
                            }
                            // After notifying listeners through the event bus, the share dialog is
                            // shown. Both of its choices end the activity, and sharing first wraps
                            // the path in a new MediaItem.
                            EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
                            CutShareDialog cutShareDialog = CutShareDialog.newInstance(path);
                            getSupportFragmentManager().beginTransaction().add(cutShareDialog, null).commitAllowingStateLoss();
                            cutShareDialog.setListener(new CutShareDialog.CutShareListener() {
                                @Override
                                public void onShare(String path) {
                                    MediaItem item = new MediaItem();
                                    item.setMediaType(1);
                                    item.setPath(path);
                                    ShareUtils.share(VideoCutActivity.this, item);
                                    AndroidUtil.end(VideoCutActivity.this);
                                }

                                @Override
                                public void onSave() {
                                    AndroidUtil.end(VideoCutActivity.this);
                                }
                            });
                        } else {
                            ToastUtil.show(VideoCutActivity.this, R.string.video_cut_error);
                            AndroidUtil.end(VideoCutActivity.this);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result for request code 10001 closes the screen whatever the grant results are.
        if (requestCode == 10001) {
            finish();
        }
    }

    @Override
    public void progress(int progress) {
        // The first callback marks a cut as running. The dialog is updated only for positive
        // values and only while it is visible.
        isCutting = true;
        if (progressFragment != null && progressFragment.isVisible() && progress > 0) {
            progressFragment.updateProgress(progress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission is rechecked only after onPlayerError has flagged the need for it.
        if (needsPermission) {
            if (!PermissionUtil.hasPermission(this)) {
                finish();
            }
        }
    }
}
