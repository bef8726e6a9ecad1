// Stand-in for the FFmpeg trim library's command builder (FFmpeg engine, not served here).
package com.prisario.ffmpegtrimlib.ffmpeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds FFmpeg argument lists for editing videos.
 */
public final class VideoEditManager {

    private VideoEditManager() {
    }

    /**
     * Arguments that copy durationMs of the input from startMs into the output without
     * re-encoding.
     *
     * @param accurateSeek true seeks after opening the input (frame exact, slower); false seeks
     *                     on the input (key frame, fast)
     * @param extraArgs    further output options, or null
     */
    public static String[] trimVideo(String inputPath, String outputPath, long startMs, int durationMs, boolean accurateSeek, String[] extraArgs) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        if (accurateSeek) {
            args.add("-i");
            args.add(inputPath);
        }
        args.add("-ss");
        args.add(seconds(startMs));
        args.add("-t");
        args.add(seconds(durationMs));
        if (!accurateSeek) {
            args.add("-i");
            args.add(inputPath);
        }
        if (extraArgs != null) {
            args.addAll(Arrays.asList(extraArgs));
        }
        args.add("-c");
        args.add("copy");
        args.add(outputPath);
        return args.toArray(new String[0]);
    }

    /**
     * Milliseconds as FFmpeg seconds, e.g. 2500 gives "2.500".
     */
    public static String seconds(long ms) {
        return String.format(Locale.US, "%d.%03d", ms / 1000, ms % 1000);
    }
}
