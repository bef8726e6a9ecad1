package app.filetree;

/**
 * A node of the browsed file tree: a directory or a media file, with the directory it sits in.
 */
public abstract class FileNode {

    private final DirectoryNode parent;
    private String title;

    protected FileNode(DirectoryNode parent) {
        this.parent = parent;
    }

    public abstract boolean isDirectory();

    /**
     * The directory holding this node; null for a root.
     */
    public DirectoryNode getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
