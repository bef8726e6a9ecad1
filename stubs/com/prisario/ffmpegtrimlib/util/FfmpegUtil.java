// Stand-in for the FFmpeg trim library's media checks (FFmpeg engine, not served here); uses the
// platform's MediaExtractor.
package com.prisario.ffmpegtrimlib.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Media file checks made before FFmpeg tasks.
 */
public final class FfmpegUtil {

    private FfmpegUtil() {
    }

    /**
     * Whether the file has an audio track; false when it cannot be read.
     */
    public static boolean checkExistAudio(String path) {
        if (path == null) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
            return false;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            extractor.release();
        }
    }
}
