package app.player.common;

import android.os.Environment;

import java.io.File;

/**
 * Where converted and cut media are written: the "Converted" folder inside the public Music
 * folder.
 */
public final class OutputPaths {

    private OutputPaths() {
    }

    /** The output folder with a trailing separator; it is created when missing. */
    public static String getOutputDir() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Converted");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * base + suffix, or with "_1", "_2" ... before the suffix when that file exists already, so an
     * output never replaces an earlier one.
     */
    public static String joinPath(String base, String suffix) {
        String path = base + suffix;
        for (int number = 1; new File(path).exists(); number++) {
            path = base + "_" + number + suffix;
        }
        return path;
    }
}
