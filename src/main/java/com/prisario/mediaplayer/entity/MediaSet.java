package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * A group of media items: a playlist (positive id; 1 is the music favourites, 3 the video
 * favourites), or a special or derived set (negative id): -1 all songs or videos, -2 recently
 * played, -3 recently added, -4 an artist, -5 an album, -6 a folder, -8 a genre, -9 the saved
 * video play list, -11 most played, -14 the private (hidden) items, -16 the playlists, -17 the
 * hidden folders, -20 downloads, -100 a USB device. Album, artist, genre and folder sets carry
 * their key in the name (a folder's name is its path).
 */
public class MediaSet implements Parcelable {

    private int id;
    private String name;
    private String label;
    private String description;
    private String path;
    private String albumNetPath;
    private String coverPath;
    private int count;
    private int albumCount;
    private long albumId;
    private long date;
    private long size;
    private int sortIndex;
    private int sourceType;
    private boolean hidden;
    private boolean recent;
    private boolean root;
    private boolean sdCard;

    public MediaSet() {
    }

    public MediaSet(int id) {
        this.id = id;
    }

    public MediaSet(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    /**
     * Takes every value of {@code other}.
     */
    public void copyFrom(MediaSet other) {
        id = other.id;
        name = other.name;
        label = other.label;
        description = other.description;
        path = other.path;
        albumNetPath = other.albumNetPath;
        coverPath = other.coverPath;
        count = other.count;
        albumCount = other.albumCount;
        albumId = other.albumId;
        date = other.date;
        size = other.size;
        sortIndex = other.sortIndex;
        sourceType = other.sourceType;
        hidden = other.hidden;
        recent = other.recent;
        root = other.root;
        sdCard = other.sdCard;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The text shown for the set: the label given to it, else the last segment of a folder set's
     * path, else the name; an album set has none unless one is given (a labelled album counts as
     * its artist's page in MusicListFragment and AlbumDetailFragment).
     */
    public String getLabel() {
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        if (id == -6 && name != null) {
            return new File(name).getName();
        }
        if (!TextUtils.isEmpty(path) && name == null) {
            return new File(path).getName();
        }
        return id == -5 ? null : name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The folder path of a folder set (null for other sets).
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The artwork path chosen or downloaded for the set.
     */
    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    /**
     * The media file whose thumbnail stands for the set.
     */
    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * The number of items in the set.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The number of albums of an artist set.
     */
    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * Creation date of a playlist, newest item date of a folder.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Total size in bytes of the set's files.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The position the user gave the set in the playlist order.
     */
    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * 0 for a music set, 1 for a video set.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * True for a folder the user hid from the lists (and from the library).
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * True for a folder that received new files lately.
     */
    public boolean isRecent() {
        return recent;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    /**
     * True for a folder set that is the root of a storage volume.
     */
    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    /**
     * True for a folder on removable storage.
     */
    public boolean isSdCard() {
        return sdCard;
    }

    public void setSdCard(boolean sdCard) {
        this.sdCard = sdCard;
    }

    /**
     * Special sets (negative ids) and the favourites cannot be renamed or deleted; a folder
     * (set -6) can, unless it is a storage root.
     */
    public boolean isReadOnly() {
        if (id == -6) {
            return root;
        }
        return id <= 1 || id == 3;
    }

    /**
     * Sets are the same when their ids match and, for derived sets, their names match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaSet)) {
            return false;
        }
        MediaSet other = (MediaSet) o;
        if (id != other.id) {
            return false;
        }
        return id > 0 || TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return id > 0 || name == null ? id : 31 * id + name.hashCode();
    }

    @Override
    public String toString() {
        return "MediaSet{id=" + id + ", name=" + name + ", count=" + count + "}";
    }

    protected MediaSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        label = in.readString();
        description = in.readString();
        path = in.readString();
        albumNetPath = in.readString();
        coverPath = in.readString();
        count = in.readInt();
        albumCount = in.readInt();
        albumId = in.readLong();
        date = in.readLong();
        size = in.readLong();
        sortIndex = in.readInt();
        sourceType = in.readInt();
        hidden = in.readInt() != 0;
        recent = in.readInt() != 0;
        root = in.readInt() != 0;
        sdCard = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeString(path);
        dest.writeString(albumNetPath);
        dest.writeString(coverPath);
        dest.writeInt(count);
        dest.writeInt(albumCount);
        dest.writeLong(albumId);
        dest.writeLong(date);
        dest.writeLong(size);
        dest.writeInt(sortIndex);
        dest.writeInt(sourceType);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(recent ? 1 : 0);
        dest.writeInt(root ? 1 : 0);
        dest.writeInt(sdCard ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaSet> CREATOR = new Creator<MediaSet>() {
        @Override
        public MediaSet createFromParcel(Parcel in) {
            return new MediaSet(in);
        }

        @Override
        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };
}
