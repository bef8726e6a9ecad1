package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The target of an artwork change: one song (source type 0) or one set (source type 1: an album,
 * artist, genre, folder or playlist, told apart by the set type, which is the set's id). It
 * carries the names needed to search artwork and, after a change, both the new and the previous
 * artwork path.
 */
public class AlbumData implements Parcelable {

    /** Source type of artwork data made from a song. */
    public static final int SOURCE_ITEM = 0;
    /** Source type of artwork data made from a set. */
    public static final int SOURCE_SET = 1;

    /**
     * For album, artist and genre sets: put the new artwork on every song of the set too.
     */
    public boolean applyAll;

    private int id;
    private int sourceType;
    private int setType;
    private String name;
    private String album;
    private String artist;
    private String artwork;
    private String artworkPath;

    public AlbumData(MediaItem item) {
        sourceType = SOURCE_ITEM;
        id = item.getId();
        album = item.getAlbum();
        artist = item.getArtist();
        name = TextUtils.isEmpty(album) ? item.getTitle() : album;
        artwork = item.getArtwork();
        artworkPath = artwork;
    }

    public AlbumData(MediaSet set) {
        sourceType = SOURCE_SET;
        id = set.getId();
        setType = set.getId() > 0 ? 0 : set.getId();
        name = set.getName();
        if (set.getId() == -5) {
            album = set.getName();
            artist = set.getDescription();
        } else if (set.getId() == -4) {
            artist = set.getName();
        }
        artwork = set.getAlbumNetPath();
        artworkPath = artwork;
    }

    public int getId() {
        return id;
    }

    /**
     * The name to search artwork for: the album (or title) of a song, the name of a set.
     */
    public String getName() {
        return name;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The artwork path now in use (null for none).
     */
    public String getArtwork() {
        return artwork;
    }

    /**
     * The artwork path in use before the last change.
     */
    public String getArtworkPath() {
        return artworkPath;
    }

    /**
     * Puts a new artwork path in place, keeping the old one as {@link #getArtworkPath()}.
     */
    public void changeArtwork(String path) {
        artworkPath = artwork;
        artwork = path;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * The id of the set for set data: -5 album, -4 artist, -8 genre, -6 folder; 0 for a
     * playlist or a song.
     */
    public int getSetType() {
        return setType;
    }

    protected AlbumData(Parcel in) {
        applyAll = in.readInt() != 0;
        id = in.readInt();
        sourceType = in.readInt();
        setType = in.readInt();
        name = in.readString();
        album = in.readString();
        artist = in.readString();
        artwork = in.readString();
        artworkPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(applyAll ? 1 : 0);
        dest.writeInt(id);
        dest.writeInt(sourceType);
        dest.writeInt(setType);
        dest.writeString(name);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(artwork);
        dest.writeString(artworkPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
        @Override
        public AlbumData createFromParcel(Parcel in) {
            return new AlbumData(in);
        }

        @Override
        public AlbumData[] newArray(int size) {
            return new AlbumData[size];
        }
    };
}
