// Stand-in for the FFmpeg trim library's task (FFmpeg engine, not served here).
package com.prisario.ffmpegtrimlib.ffmpeg;

/**
 * One FFmpeg command line (arguments without the program name) and its kind.
 */
public class BackgroundTask {
    private final String[] command;
    private final FfmpegTaskType type;

    public BackgroundTask(String[] command, FfmpegTaskType type) {
        this.command = command;
        this.type = type;
    }

    public String[] getCommand() {
        return command;
    }

    public FfmpegTaskType getType() {
        return type;
    }
}
