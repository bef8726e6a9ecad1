// Stand-in for the FFmpeg trim library's task kinds (FFmpeg engine, not served here).
package com.prisario.ffmpegtrimlib.ffmpeg;

/**
 * Kind of an FFmpeg task; the app only runs plain command tasks.
 */
public enum FfmpegTaskType {
    COMMON_TASK
}
