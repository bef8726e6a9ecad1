/*
 * Writes media output to a plain file. open creates the file at the item's path and streams into
 * it. finish closes the stream, then either deletes the file on failure or records its length as
 * the item's size before saving the item to the media store.
 */
package output;

import com.prisario.mediaplayer.entity.MediaItem;

import app.player.MediaItemComparator;

import util.AppContext;
import util.IoUtils;
import util.PathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Output target that writes straight to the media item's file path.
 */
public class FileOutput implements OutputTarget {
    private MediaItem mediaItem;

    public FileOutput(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public void finish(OutputStream out, boolean success) {
        IoUtils.closeQuietly(out);
        if (!success) {
            PathUtil.deleteFile(new File(this.mediaItem.getPath()));
        } else {
            // The size is read from the file on disk after the stream has been closed above.
            this.mediaItem.setSize(new File(this.mediaItem.getPath()).length());
            MediaItemComparator.saveToMediaStore(AppContext.getInstance().getContext(), this.mediaItem);
        }
    }

    @Override
    public OutputStream open() throws FileNotFoundException {
        PathUtil.createFile(this.mediaItem.getPath(), true);
        return new FileOutputStream(this.mediaItem.getPath());
    }
}
