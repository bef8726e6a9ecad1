// Stand-in for the FFmpeg trim library's file helpers (maker library, not served here).
package com.prisario.ffmpegtrimlib.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File size helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Size of the file, or of all files below a folder, in the largest fitting unit, e.g.
     * "3.52MB"; a missing path gives "0B".
     */
    public static String getAutoFileOrFilesSize(String path) {
        return formatSize(path == null ? 0 : sizeOf(new File(path)));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (bytes == 0) {
            return "0B";
        } else if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }
}
