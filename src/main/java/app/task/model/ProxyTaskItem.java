package app.task.model;

import android.content.Context;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

/**
 * Deletes a media file and its media store row. The result's target path is the deleted path.
 */
public class ProxyTaskItem extends TaskItem {

    public ProxyTaskItem(MediaItem mediaItem) {
        super(mediaItem);
    }

    @Override
    protected String execute(Context context, String sourcePath) {
        if (sourcePath == null) {
            return null;
        }
        File file = new File(sourcePath);
        boolean deleted = !file.exists() || file.delete();
        try {
            int rows = context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{sourcePath});
            deleted |= rows > 0 && !file.exists();
        } catch (RuntimeException e) {
            // The media store may refuse; the file result stands.
        }
        return deleted ? sourcePath : null;
    }
}
