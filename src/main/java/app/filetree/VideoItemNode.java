/*
 * Wraps one MediaItem as a leaf of the file tree, taking its title from the item, so the item must
 * not be null.
 */
package app.filetree;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

/**
 * A media file of the browsed file tree.
 */
public class VideoItemNode extends FileNode {

    private final MediaItem mediaItem;

    public VideoItemNode(DirectoryNode parent, MediaItem mediaItem) {
        super(parent);
        this.mediaItem = mediaItem;
        setTitle(mediaItem.getTitle());
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * The folder set of the directory holding the file.
     */
    public MediaSet getMediaSet() {
        DirectoryNode parent = getParent();
        String path = parent != null ? parent.getPath() : null;
        // A new set is built on each call from the parent's path and file count; with no parent,
        // the path is null and the count is 0.
        MediaSet set = new MediaSet(-6, path, parent != null ? parent.getFileCount() : 0);
        set.setPath(path);
        set.setSourceType(mediaItem.getMediaType());
        return set;
    }
}
