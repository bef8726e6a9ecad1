/*
 * Describes a lyric or subtitle file on disk, built from a File or a path string, and can be sent
 * through a Parcel. writeToParcel and the Parcel constructor handle the same seven fields in the
 * same order. selected is neither parcelled nor copied by copyFrom, so it comes back false. Two
 * instances are equal when their path strings are equal.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtil;

import java.io.File;

public class LyricFile implements Parcelable {
    private long lastModified;
    private String name;
    private String parentPath;
    private String path;
    private boolean directory;
    private boolean selected;
    private int rank;
    private int status;

    /**
     * The read order must match writeToParcel exactly: lastModified, name, path, parentPath,
     * directory byte, rank, status.
     */
    protected LyricFile(Parcel in) {
        lastModified = in.readLong();
        name = in.readString();
        path = in.readString();
        parentPath = in.readString();
        directory = in.readByte() != 0;
        rank = in.readInt();
        status = in.readInt();
    }

    public static final Parcelable.Creator<LyricFile> CREATOR = new Parcelable.Creator() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };

    public int getRank() {
        return rank;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getParentPath() {
        return parentPath;
    }

    /** The folder holding the file (its parent path). */
    public String getDirectory() {
        return parentPath;
    }

    /** 1 for a subtitle file (by its extension), 0 for a lyric file. */
    public int getType() {
        return app.lyric.store.LrcFileUtil.isSubtitlePath(path) ? 1 : 0;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Copies every field except selected, so the target keeps its own selection state.
     */
    public void copyFrom(LyricFile lyricFile) {
        this.setLastModified(lyricFile.getLastModified());
        this.setName(lyricFile.getName());
        this.setDirectory(lyricFile.isDirectory());
        this.setParentPath(lyricFile.getParentPath());
        this.setPath(lyricFile.getPath());
        this.setRank(lyricFile.getRank());
        this.setStatus(lyricFile.getStatus());
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * lastModified, rank and status stay 0. parentPath is null for a file with no parent, because
     * File.getParent returns null.
     */
    public LyricFile(File file) {
        setName(file.getName());
        setParentPath(file.getParent());
        setPath(file.getAbsolutePath());
        setDirectory(file.isDirectory());
    }

    public LyricFile(String filepath) {
        this(new File(filepath));
    }

    public LyricFile() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;
        LyricFile file = (LyricFile) other;
        // Only path counts: files with the same path but a different name, rank or selection are
        // equal.
        return StringUtil.isEqual(path, file.path);
    }

    @Override
    public int hashCode() {
        // A constant 0 stays consistent with path-based equals, but it puts every instance in the
        // same hash bucket.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(lastModified);
        out.writeString(name);
        out.writeString(path);
        out.writeString(parentPath);
        // The boolean is written as one byte, 1 or 0; the Parcel constructor reads any nonzero
        // byte as true.
        out.writeByte(this.directory ? (byte) 1 : (byte) 0);
        out.writeInt(rank);
        out.writeInt(status);
    }
}
