/*
 * Trim screen that extracts the audio track of one video as an MP3 over the range chosen in
 * mVideoTrimView. doOperation passes the first origin path and the range start to videoToMp3.
 * videoToMp3 checks that the file has audio, shows the progress overlay, and submits an ffmpeg
 * command built by VtaCommoned to VTAFfmpegServiceWrapper. Its callbacks feed
 * setOperationProgress, setOperationFinish and setOperationError. showMergePopWindow and
 * dismissMergePopWindow form a pair: one disables the save button and shows the overlay at zero,
 * the other undoes both. On success, showResultActivity opens ActivityConvertSuccess with the
 * original path, the result path and the length of the range.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.player.common.PermissionUtil;

import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;
import com.prisario.ffmpegtrimlib.util.FfmpegUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.dialog2.AudioPermissionDialog;

import app.theme.Theme;

import util.ListUtil;
import util.ToastUtil;
import util.Logger;

import java.util.ArrayList;

import player2.PlayerManager;

public class ActivityConvertToMp3 extends VTATrimActivity {
    private ConvertToMp3ProgressView mConvertToMp3Progress;

    @Override
    protected boolean isUseBlackStatusTextBar(Theme theme) {
        return false;
    }

    /**
     * Wraps the single video path in a list under "origin_path_list", stores the MP3 target under
     * "result_path", and stores endTime under "origin_total_time".
     */
    public static Intent getIntent(Context mContext, String videoPath, String mp3Path, long endTime) {
        Intent intent = new Intent(mContext, ActivityConvertToMp3.class);
        ArrayList<String> originPathList = new ArrayList<String>();
        originPathList.add(videoPath);
        intent.putStringArrayListExtra("origin_path_list", originPathList);
        intent.putExtra("result_path", mp3Path);
        intent.putExtra("origin_total_time", endTime);
        return intent;
    }

    public static void openVideoToMp3(BaseActivity activity, String videoPath, String mp3Path, long endTime, int id) {
        // Without the permission no intent is sent; the permission dialog is shown instead.
        if (PermissionUtil.hasPermission(activity)) {
            activity.startActivity(getIntent(activity, videoPath, mp3Path, endTime));
        } else {
            new AudioPermissionDialog().show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        toolbar.setTitle(R.string.lefy_menu_video_to_mp3);
        mConvertToMp3Progress = (ConvertToMp3ProgressView) findViewById(R.id.convert_progress_view);
        // Cancelling from the progress view stops the running ffmpeg operation.
        mConvertToMp3Progress.setOnCancelMergeListener(() -> cancelOperation());
    }

    @Override
    public void dismissMergePopWindow() {
        mSaveButton.setEnabled(true);
        mConvertToMp3Progress.setVisibility(View.GONE);
        mConvertToMp3Progress.setProgress(0);
    }

    @Override
    public void doOperation() {
        // Passes the range start; videoToMp3 reads the range end itself.
        videoToMp3(mOriginalPathList.get(0), mVideoTrimView.getMinRange());
    }

    @Override
    public void finish() {
        super.finish();
        // A 0,0 transition removes the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // While a conversion is showing progress, back asks for confirmation instead of leaving.
        // Otherwise a successful save returns its path under "VideoTrimSavePath".
        if (mConvertToMp3Progress.getVisibility() == View.VISIBLE) {
            mConvertToMp3Progress.showBackDialog();
        } else {
            if (isSaveSuccessful) {
                Intent intent = new Intent();
                intent.putExtra("VideoTrimSavePath", mResultPath);
                setResult(RESULT_OK, intent);
            }
            isDestroy = true;
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumePlay = false;
    }

    @Override
    protected void onResume() {
        // Pauses the app's own player so it does not play over the preview.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause(false);
        }
        resumePlay = true;
        super.onResume();
    }

    @Override
    protected void pausePlay() {
        // Drops queued seek-handler messages before pausing the preview and showing the play icon.
        mSeekHandler.removeMessages(1);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        ivPlayer.setImageResource(R.drawable.vt_vector_play);
    }

    @Override
    public void setOperationProgress(final int progress) {
        // Posts the update to the UI thread, whichever thread reports the progress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConvertToMp3Progress.setProgress(progress);
            }
        });
    }

    @Override
    public void showMergePopWindow() {
        // The preview is paused before the overlay appears, so it does not keep playing during
        // conversion.
        pausePlay();
        mSaveButton.setEnabled(false);
        mConvertToMp3Progress.setVisibility(View.VISIBLE);
        mConvertToMp3Progress.setProgress(0);
    }

    @Override
    public void showResultActivity() {
        // An empty string replaces the source path when the list is empty, which avoids get(0)
        // failing. The length is max minus min, e.g. 12000 - 2000 = 10000 in the trim view's
        // units.
        ActivityConvertSuccess.open(ActivityConvertToMp3.this, ListUtil.size(mOriginalPathList) == 0 ? "" : mOriginalPathList.get(0),
                mResultPath,
                mVideoTrimView.getMaxRange() - mVideoTrimView.getMinRange());
        setResult(RESULT_OK);
    }

    public void videoToMp3(String mOriginalPath, long mOriginSavePathMake) {
        // A video without an audio track only gets a toast; no overlay is shown and no task is
        // started.
        if (!FfmpegUtil.checkExistAudio(mOriginalPath)) {
            ToastUtil.show(this, "File not contain audio");
            return;
        }
        showMergePopWindow();
        // Length of the selected range, narrowed to int when handed to the service with the task.
        long total = mVideoTrimView.getMaxRange() - mVideoTrimView.getMinRange();
        // Called before submitting the task.
        VTAFfmpegServiceWrapper.get().checkService();
        // Extraction runs from mOriginSavePathMake, the range start, to the range end and writes
        // to mResultPath.
        VTAFfmpegServiceWrapper.get().exeCuteTask(new BackgroundTask(VtaCommoned.extractAudioMp3(mOriginalPath, mResultPath, mOriginSavePathMake, mVideoTrimView.getMaxRange(), false, null), FfmpegTaskType.COMMON_TASK), (int) total, new VTAFfmpegServiceWrapper.CutCallback() {
            @Override
            public void doFinish() {
                setOperationFinish();
            }

            @Override
            public void error() {
                setOperationError();
                if (Logger.DEBUG) Log.d("AlexLog", Log.getStackTraceString(new Throwable()));
            }

            @Override
            public void progress(int progress) {
                setOperationProgress(progress);
            }
        });
    }
}
