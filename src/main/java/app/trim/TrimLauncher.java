/*
 * Trims a media item by running a TrimTask directly on the caller's thread.
 */
package app.trim;

import com.prisario.ffmpegtrimlib.convertmp3.VTAFfmpegServiceWrapper;
import com.prisario.mediaplayer.entity.MediaItem;

public class TrimLauncher {
    public void cut(MediaItem mediaItem, String outputPath, long startMs, long endMs, VTAFfmpegServiceWrapper.CutCallback callback) {
        new TrimTask(mediaItem, outputPath, startMs, endMs, callback).run();
    }
}
