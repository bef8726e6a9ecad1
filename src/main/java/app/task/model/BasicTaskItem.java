package app.task.model;

import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Moves a file on legacy (direct file access) storage with a plain rename within one volume.
 */
public class BasicTaskItem extends TaskItem {

    public BasicTaskItem(MediaItem mediaItem) {
        super(mediaItem);
    }

    @Override
    protected String execute(Context context, String sourcePath) {
        String target = resolveTarget(sourcePath);
        if (target == null) {
            return null;
        }
        if (target.equals(sourcePath)) {
            return target;
        }
        return FileMover.rename(sourcePath, target) ? target : null;
    }
}
