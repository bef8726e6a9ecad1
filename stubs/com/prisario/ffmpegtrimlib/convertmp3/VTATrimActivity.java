// Stand-in for the FFmpeg trim library's trim screen (maker library, not served here): previews
// the video with MediaPlayer, lets the user pick a range, and leaves the FFmpeg operation to the
// subclass.
package com.prisario.ffmpegtrimlib.convertmp3;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mine.videoplayer.R;
import com.prisario.ffmpegtrimlib.util.TimeUtils;
import com.prisario.music.activity.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base of the trim-and-export screens. Extras: "origin_path_list" (input paths, the first is
 * previewed and exported), "result_path" (output file) and "origin_total_time" (length in ms).
 * The subclass runs the operation in {@link #doOperation()} and reports back through
 * {@link #setOperationProgress(int)}, {@link #setOperationFinish()} and
 * {@link #setOperationError()}.
 */
public abstract class VTATrimActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final int MSG_SEEK_TICK = 1;

    protected Toolbar toolbar;
    protected View mSaveButton;
    protected ImageView ivPlayer;
    protected VideoTrimView mVideoTrimView;
    protected MediaPlayer mMediaPlayer;
    protected ArrayList<String> mOriginalPathList = new ArrayList<>();
    protected String mResultPath;
    protected long mOriginTotalTime;
    /** True once the operation wrote its output. */
    protected boolean isSaveSuccessful;
    /** Set when the screen is closing; results that arrive later are dropped. */
    protected boolean isDestroy;
    /** True while the screen is resumed; playback only starts then. */
    protected boolean resumePlay;
    /** Message 1 checks the preview position while playing. */
    protected final Handler mSeekHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEEK_TICK) {
                onSeekTick();
            }
        }
    };
    private TextView rangeText;
    private boolean prepared;
    private boolean operating;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vta_trim;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        ArrayList<String> paths = getIntent().getStringArrayListExtra("origin_path_list");
        if (paths != null) {
            mOriginalPathList = paths;
        }
        mResultPath = getIntent().getStringExtra("result_path");
        mOriginTotalTime = getIntent().getLongExtra("origin_total_time", 0);

        toolbar = findViewById(R.id.vta_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ivPlayer = findViewById(R.id.vta_play);
        ivPlayer.setImageResource(R.drawable.vt_vector_play);
        ivPlayer.setOnClickListener(v -> togglePlay());
        rangeText = findViewById(R.id.vta_range_text);
        mVideoTrimView = findViewById(R.id.vta_trim_view);
        mVideoTrimView.setDuration(mOriginTotalTime);
        mVideoTrimView.setOnRangeChangedListener((minMs, maxMs, minMoved) -> {
            updateRangeText();
            if (prepared) {
                pausePlay();
                mMediaPlayer.seekTo((int) (minMoved ? minMs : maxMs));
            }
        });
        updateRangeText();
        mSaveButton = findViewById(R.id.vta_save);
        mSaveButton.setOnClickListener(v -> startOperation());
        SurfaceView surfaceView = findViewById(R.id.vta_surface);
        surfaceView.getHolder().addCallback(this);
    }

    private void updateRangeText() {
        rangeText.setText(getString(R.string.h8_trim_range,
                TimeUtils.formatDuration(mVideoTrimView.getMinRange()),
                TimeUtils.formatDuration(mVideoTrimView.getMaxRange())));
    }

    private void startOperation() {
        if (operating || mOriginalPathList.isEmpty() || mResultPath == null) {
            return;
        }
        operating = true;
        isSaveSuccessful = false;
        doOperation();
    }

    /**
     * Starts the export of the selected range.
     */
    public abstract void doOperation();

    /**
     * Shows the operation's progress, 0 to 100.
     */
    public abstract void setOperationProgress(int progress);

    /**
     * Shows the progress overlay when the operation starts.
     */
    public abstract void showMergePopWindow();

    /**
     * Hides the progress overlay when the operation ends.
     */
    public abstract void dismissMergePopWindow();

    /**
     * Opens the result screen after a successful operation.
     */
    public abstract void showResultActivity();

    /**
     * Stops the running operation, deletes its partial output and hides the overlay.
     */
    public void cancelOperation() {
        operating = false;
        VTAFfmpegServiceWrapper.get().killTask();
        deleteResult();
        dismissMergePopWindow();
    }

    /**
     * The operation wrote its output: the result screen opens and this one closes.
     */
    public void setOperationFinish() {
        runOnUiThread(() -> {
            operating = false;
            if (isDestroy || isFinishing()) {
                return;
            }
            isSaveSuccessful = true;
            dismissMergePopWindow();
            showResultActivity();
            finish();
        });
    }

    /**
     * The operation failed: the overlay closes, the partial output is deleted and the user told.
     */
    public void setOperationError() {
        runOnUiThread(() -> {
            operating = false;
            deleteResult();
            if (isDestroy || isFinishing()) {
                return;
            }
            dismissMergePopWindow();
            Toast.makeText(this, R.string.h8_convert_failed, Toast.LENGTH_SHORT).show();
        });
    }

    private void deleteResult() {
        if (mResultPath != null) {
            new File(mResultPath).delete();
        }
    }

    private void togglePlay() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pausePlay();
        } else {
            startPlay();
        }
    }

    /**
     * Plays the preview from the range start unless the position is already inside the range.
     */
    protected void startPlay() {
        if (!prepared || !resumePlay) {
            return;
        }
        int position = mMediaPlayer.getCurrentPosition();
        if (position < mVideoTrimView.getMinRange() || position >= mVideoTrimView.getMaxRange()) {
            mMediaPlayer.seekTo((int) mVideoTrimView.getMinRange());
        }
        mMediaPlayer.start();
        ivPlayer.setImageResource(android.R.drawable.ic_media_pause);
        mSeekHandler.sendEmptyMessage(MSG_SEEK_TICK);
    }

    /**
     * Pauses the preview.
     */
    protected void pausePlay() {
        mSeekHandler.removeMessages(MSG_SEEK_TICK);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        ivPlayer.setImageResource(R.drawable.vt_vector_play);
    }

    /**
     * Stops the preview at the range end and goes back to its start.
     */
    private void onSeekTick() {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            return;
        }
        if (mMediaPlayer.getCurrentPosition() >= mVideoTrimView.getMaxRange()) {
            pausePlay();
            mMediaPlayer.seekTo((int) mVideoTrimView.getMinRange());
        } else {
            mSeekHandler.sendEmptyMessageDelayed(MSG_SEEK_TICK, 100);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mOriginalPathList.isEmpty()) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDisplay(holder);
        mMediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (mOriginTotalTime <= 0) {
                mOriginTotalTime = mp.getDuration();
                mVideoTrimView.setDuration(mOriginTotalTime);
                updateRangeText();
            }
            mp.seekTo((int) mVideoTrimView.getMinRange());
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            return true;
        });
        try {
            mMediaPlayer.setDataSource(mOriginalPathList.get(0));
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
    }

    private void releasePlayer() {
        mSeekHandler.removeMessages(MSG_SEEK_TICK);
        prepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            pausePlay();
        }
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        if (operating) {
            VTAFfmpegServiceWrapper.get().killTask();
            deleteResult();
        }
        releasePlayer();
        mSeekHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
