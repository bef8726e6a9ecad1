/*
 * Builds an ffmpeg trim command for a media item's path and submits it to the ffmpeg service
 * wrapper, which reports the outcome through the given callback. The cut begins at startMs and
 * lasts endMs minus startMs milliseconds.
 */
package app.trim;

import com.prisario.ffmpegtrimlib.convertmp3.VTAFfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;
import com.prisario.ffmpegtrimlib.ffmpeg.VideoEditManager;
import com.prisario.mediaplayer.entity.MediaItem;

public class TrimTask implements Runnable {
    private MediaItem mediaItem;
    private String outputPath;
    private long startMs;
    private long endMs;
    private VTAFfmpegServiceWrapper.CutCallback callback;

    public TrimTask(MediaItem mediaItem, String outputPath, long startMs, long endMs, VTAFfmpegServiceWrapper.CutCallback callback) {
        this.mediaItem = mediaItem;
        this.outputPath = outputPath;
        this.startMs = startMs;
        this.endMs = endMs;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The wrapper's service check runs before any task is submitted.
        VTAFfmpegServiceWrapper.get().checkService();
        // For example, a start of 1000 and an end of 6000 give a duration of 5000 ms. The long
        // difference is narrowed to int.
        int durationMs = (int) (this.endMs - this.startMs);
        String[] command = VideoEditManager.trimVideo(this.mediaItem.getPath(), this.outputPath, this.startMs, durationMs, false, null);
        BackgroundTask task = new BackgroundTask(command, FfmpegTaskType.COMMON_TASK);
        // The same duration is also passed to the wrapper alongside the command.
        VTAFfmpegServiceWrapper.get().exeCuteTask(task, durationMs, this.callback);
    }
}
