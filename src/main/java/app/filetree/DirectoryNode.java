package app.filetree;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A directory of the browsed file tree: its path (a file path or a document-tree uri), its
 * listed children, the counts shown in its row and the list position to come back to.
 */
public class DirectoryNode extends FileNode {

    /** Type of a directory that holds neither media files nor sub-directories. */
    public static final int TYPE_EMPTY = 0;
    /** Type of a directory with content. */
    public static final int TYPE_CONTENT = 1;

    private String path;
    private final List<FileNode> children = new ArrayList<>();
    private int scrollPosition;
    private int scrollOffset;
    private boolean counted;
    private int fileCount;
    private int folderCount;
    private int type = TYPE_EMPTY;

    public DirectoryNode(DirectoryNode parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The sub-directories and media files found by the last load.
     */
    public List<FileNode> getChildren() {
        return children;
    }

    /**
     * Replaces the children and the counts with a new listing.
     */
    public synchronized void setChildren(List<FileNode> nodes) {
        children.clear();
        children.addAll(nodes);
        int files = 0;
        int folders = 0;
        for (FileNode node : nodes) {
            if (node.isDirectory()) {
                folders++;
            } else {
                files++;
            }
        }
        fileCount = files;
        folderCount = folders;
        type = nodes.isEmpty() ? TYPE_EMPTY : TYPE_CONTENT;
    }

    /**
     * The path from the root down to this directory, for the breadcrumb bar.
     */
    public List<DirectoryNode> getSubDirectories() {
        List<DirectoryNode> chain = new ArrayList<>();
        for (DirectoryNode node = this; node != null; node = node.getParent()) {
            chain.add(node);
        }
        Collections.reverse(chain);
        return chain;
    }

    /**
     * The media items of this directory of the same media type as {@code item}: the play queue
     * for a file opened here.
     */
    public List<MediaItem> getItemsOf(MediaItem item) {
        List<MediaItem> items = new ArrayList<>();
        for (FileNode node : children) {
            if (node instanceof VideoItemNode) {
                MediaItem child = ((VideoItemNode) node).getMediaItem();
                if (item == null || child.getMediaType() == item.getMediaType()) {
                    items.add(child);
                }
            }
        }
        return items;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * True once the directory's content has been (or is being) counted for its row.
     */
    public boolean isCounted() {
        return counted;
    }

    public void setCounted(boolean counted) {
        this.counted = counted;
    }

    /**
     * The number of media files directly in the directory.
     */
    public int getFileCount() {
        return fileCount;
    }

    /**
     * The number of sub-directories.
     */
    public int getFolderCount() {
        return folderCount;
    }

    /**
     * {@link #TYPE_EMPTY} or {@link #TYPE_CONTENT}.
     */
    public int getType() {
        return type;
    }
}
