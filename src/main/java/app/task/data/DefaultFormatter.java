package app.task.data;

import android.content.Context;

import java.io.File;

/**
 * Formats the progress text of a media operation: the number of the file being handled, the
 * total and the file's name, e.g. "2/5  clip.mp4".
 */
public class DefaultFormatter {

    public DefaultFormatter() {
    }

    /**
     * @param index the 0-based index of the file being handled
     */
    public String format(Context context, int index, int total, String path) {
        String name = path == null ? "" : new File(path).getName();
        return (index + 1) + "/" + total + "  " + name;
    }
}
