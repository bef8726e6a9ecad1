package app.task.model;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

import app.task.data.FileTaskData;

/**
 * One media file handled by a {@link MediaOperation}. Before the run {@link #getData()} is the
 * MediaItem (whose target path the caller may still set); after a successful run it is a
 * {@link FileTaskData} telling where the file was and where it is now.
 */
public abstract class TaskItem {

    protected final MediaItem mediaItem;
    private Object data;

    protected TaskItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        this.data = mediaItem;
    }

    public Object getData() {
        return data;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Runs the file work on the calling (worker) thread.
     *
     * @return true on success
     */
    final boolean run(Context context) {
        String source = mediaItem.getPath();
        String target = execute(context, source);
        if (target == null) {
            return false;
        }
        data = new Result(source, target);
        return true;
    }

    /**
     * Does the work for the file at {@code sourcePath}.
     *
     * @return the file's new path (the source path when it stays), or null on failure
     */
    protected abstract String execute(Context context, String sourcePath);

    /**
     * The full destination of a move. The item's target path is either a folder (an existing one,
     * one written with a trailing separator, or a name without extension, created on the move)
     * that the file goes into, or the full new path. In a folder the file keeps its name; a hidden
     * item gets back the name of its original location. A name taken in the folder gets "_1",
     * "_2" ... before its extension; a taken full path fails (null).
     */
    protected String resolveTarget(String sourcePath) {
        String target = mediaItem.getTargetPath();
        if (TextUtils.isEmpty(target) || sourcePath == null) {
            return null;
        }
        File source = new File(sourcePath);
        File targetFile = new File(target);
        boolean intoFolder = target.endsWith(File.separator) || targetFile.isDirectory()
                || !hasExtension(targetFile.getName());
        if (intoFolder) {
            String name = source.getName();
            String original = mediaItem.getSourcePath();
            if (mediaItem.isHidden() && original != null && hasExtension(new File(original).getName())) {
                name = new File(original).getName();
            }
            targetFile = new File(target, name);
        }
        String path = targetFile.getAbsolutePath();
        if (path.equals(source.getAbsolutePath())) {
            return path;
        }
        if (!intoFolder) {
            return targetFile.exists() ? null : path;
        }
        int dot = path.lastIndexOf('.');
        String base = dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
        String ext = path.substring(base.length());
        int index = 1;
        while (new File(path).exists()) {
            path = base + "_" + index++ + ext;
        }
        return path;
    }

    private static boolean hasExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1;
    }

    /**
     * The outcome of a finished task.
     */
    static final class Result implements FileTaskData {
        private final String sourcePath;
        private final String targetPath;

        Result(String sourcePath, String targetPath) {
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        public String getSourcePath() {
            return sourcePath;
        }

        @Override
        public String getTargetPath() {
            return targetPath;
        }
    }
}
