/*
 * Mutable bean for one video bookmark that can cross components in a Parcel. Identity depends on
 * whether the bookmark has been stored: a nonzero id compares by id, and an unsaved one (id 0)
 * compares by creation time and position. The Parcel constructor reads the fields in the same
 * order writeToParcel writes them.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmark in a video: a position with an optional name, kept in the media library.
 */
public class VideoBookmark implements Parcelable {

    private int id;
    private String path;
    private String name;
    private int position;
    private long createTime;

    public VideoBookmark() {
    }

    /**
     * The library row id (set when the bookmark is stored).
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The path of the video.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The name the user gave the bookmark (empty for the default title).
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The position in milliseconds.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoBookmark)) {
            return false;
        }
        VideoBookmark other = (VideoBookmark) o;
        // With this id 0 the path and name are not compared, so two unsaved bookmarks with equal
        // createTime and position count as equal even in different videos.
        return id != 0 ? id == other.id : createTime == other.createTime && position == other.position;
    }

    @Override
    public int hashCode() {
        // Follows the same branch as equals: the id when stored, else the low 32 bits of
        // createTime (0x1_0000_0005 gives 5).
        return id != 0 ? id : (int) createTime;
    }

    protected VideoBookmark(Parcel in) {
        id = in.readInt();
        path = in.readString();
        name = in.readString();
        position = in.readInt();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must stay id, path, name, position, createTime to match the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoBookmark> CREATOR = new Creator<VideoBookmark>() {
        @Override
        public VideoBookmark createFromParcel(Parcel in) {
            return new VideoBookmark(in);
        }

        @Override
        public VideoBookmark[] newArray(int size) {
            return new VideoBookmark[size];
        }
    };
}
