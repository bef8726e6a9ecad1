package com.prisario.mediaplayer.entity;

import java.util.List;

/**
 * A node of a browsed file tree: a file or a directory with its listed children.
 */
public class FileData {

    private String path;
    private String name;
    private boolean directory;
    private boolean hasParent = true;
    private List<FileData> children;

    public FileData() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public List<FileData> getChildren() {
        return children;
    }

    public void setChildren(List<FileData> children) {
        this.children = children;
    }

    /**
     * False for a top level of the browser, which shows no "up" row.
     */
    public boolean hasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }
}
