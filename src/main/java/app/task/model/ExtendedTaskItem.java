package app.task.model;

import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Moves a file whose destination may be on another volume: a rename where possible, else a copy
 * followed by deleting the source.
 */
public class ExtendedTaskItem extends TaskItem {

    public ExtendedTaskItem(MediaItem mediaItem) {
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
        return FileMover.move(sourcePath, target) ? target : null;
    }
}
