// Stand-in for the FFmpeg trim library's audio command builder (FFmpeg engine, not served here).
package com.prisario.ffmpegtrimlib.convertmp3;

import com.prisario.ffmpegtrimlib.ffmpeg.VideoEditManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds FFmpeg argument lists for audio exports.
 */
public final class VtaCommoned {

    private VtaCommoned() {
    }

    /**
     * Arguments that write the audio between startMs and endMs of the input as MP3.
     *
     * @param accurateSeek true seeks after opening the input (exact, slower), false before it
     * @param extraArgs    further output options, or null
     */
    public static String[] extractAudioMp3(String inputPath, String outputPath, long startMs, long endMs, boolean accurateSeek, String[] extraArgs) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        if (accurateSeek) {
            args.add("-i");
            args.add(inputPath);
        }
        args.add("-ss");
        args.add(VideoEditManager.seconds(startMs));
        args.add("-t");
        args.add(VideoEditManager.seconds(Math.max(0, endMs - startMs)));
        if (!accurateSeek) {
            args.add("-i");
            args.add(inputPath);
        }
        args.add("-vn");
        if (extraArgs != null) {
            args.addAll(Arrays.asList(extraArgs));
        }
        args.add("-acodec");
        args.add("libmp3lame");
        args.add("-q:a");
        args.add("2");
        args.add(outputPath);
        return args.toArray(new String[0]);
    }
}
