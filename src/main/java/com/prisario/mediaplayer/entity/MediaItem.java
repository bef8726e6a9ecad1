package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One media record of the app: a song or a video, stored in the media library, played from a
 * stream or kept in the private (hidden) folder. The player queues, the library lists, the hidden
 * media files and the file tasks all pass this object around.
 *
 * <p>Media type 0 is audio and 1 is video. Source type 2 is a network stream. An id of -1 marks
 * the empty placeholder that the controllers return when their queue is empty.
 */
public class MediaItem implements Parcelable {

    /** Media type of a song. */
    public static final int TYPE_AUDIO = 0;
    /** Media type of a video. */
    public static final int TYPE_VIDEO = 1;
    /** Source type of an item played from a network stream. */
    public static final int SOURCE_STREAM = 2;

    private int id;
    private int localId;
    private int sourceId;
    private int folderId;
    private int mediaSetId;
    private long albumId;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String path;
    private String sourcePath;
    private String targetPath;
    private String url;
    private String albumNetPath;
    private String artwork;
    private String lrcPath;
    private String subtitlePath;
    private String subtitleTitle;
    private int duration;
    private long size;
    private int width;
    private int height;
    private long date;
    private long dateModified;
    private long dateTaken;
    private int year;
    private int track;
    private int playPosition;
    private long lastPlayTime;
    private int subtitleOffset;
    private int subtitleSize;
    private int subtitleColor;
    private int lrcOffset;
    private int lrcPosition;
    private int lrcMargin;
    private float audioDelay;
    private int audioTrack = -1;
    private long decoder = -1;
    private int mediaType;
    private int sourceType;
    private int show = 1;
    private int hiddenState;
    private boolean hidden;
    private boolean oldHidden;
    private boolean ringtone;
    private boolean favorite;

    public MediaItem() {
    }

    /**
     * Copy constructor: the new item holds the same values as {@code other}.
     */
    public MediaItem(MediaItem other) {
        copyFrom(other);
    }

    /**
     * The placeholder item of an empty queue: id -1, empty texts and path, the given media type.
     */
    public static MediaItem createEmpty(int mediaType) {
        MediaItem item = new MediaItem();
        item.id = -1;
        item.title = "";
        item.artist = "";
        item.album = "";
        item.path = "";
        item.mediaType = mediaType;
        return item;
    }

    public MediaItem copy() {
        return new MediaItem(this);
    }

    /**
     * A copy for the "play next" slot of a queue: it starts from the beginning.
     */
    public MediaItem copyAsNext() {
        MediaItem item = new MediaItem(this);
        item.playPosition = 0;
        return item;
    }

    /**
     * Takes every value of {@code other}.
     */
    public void copyFrom(MediaItem other) {
        if (other == null) {
            return;
        }
        id = other.id;
        localId = other.localId;
        sourceId = other.sourceId;
        folderId = other.folderId;
        mediaSetId = other.mediaSetId;
        targetPath = other.targetPath;
        updateFrom(other);
    }

    /**
     * Takes the stored values of {@code other} (tags, path, sizes, dates, play and subtitle
     * state), keeping this item's identity (ids) and task target.
     */
    public void updateFrom(MediaItem other) {
        if (other == null) {
            return;
        }
        albumId = other.albumId;
        title = other.title;
        artist = other.artist;
        album = other.album;
        genre = other.genre;
        path = other.path;
        sourcePath = other.sourcePath;
        url = other.url;
        albumNetPath = other.albumNetPath;
        artwork = other.artwork;
        lrcPath = other.lrcPath;
        duration = other.duration;
        size = other.size;
        width = other.width;
        height = other.height;
        date = other.date;
        dateModified = other.dateModified;
        dateTaken = other.dateTaken;
        year = other.year;
        track = other.track;
        playPosition = other.playPosition;
        lastPlayTime = other.lastPlayTime;
        lrcOffset = other.lrcOffset;
        lrcPosition = other.lrcPosition;
        lrcMargin = other.lrcMargin;
        audioDelay = other.audioDelay;
        audioTrack = other.audioTrack;
        decoder = other.decoder;
        mediaType = other.mediaType;
        sourceType = other.sourceType;
        show = other.show;
        hiddenState = other.hiddenState;
        hidden = other.hidden;
        oldHidden = other.oldHidden;
        ringtone = other.ringtone;
        favorite = other.favorite;
        copySubtitleFrom(other);
    }

    /**
     * Takes the subtitle file and its display settings of {@code other}.
     */
    public void copySubtitleFrom(MediaItem other) {
        if (other == null) {
            return;
        }
        subtitlePath = other.subtitlePath;
        subtitleTitle = other.subtitleTitle;
        subtitleOffset = other.subtitleOffset;
        subtitleSize = other.subtitleSize;
        subtitleColor = other.subtitleColor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The id of the item in the system media store (0 when it has none).
     */
    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    /**
     * The id of the media set this item was loaded from.
     */
    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    /**
     * The playlist the item was last added to from a picker.
     */
    public int getMediaSetId() {
        return mediaSetId;
    }

    public void setMediaSetId(int mediaSetId) {
        this.mediaSetId = mediaSetId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The original location of a hidden item.
     */
    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public boolean hasSourcePath() {
        return !TextUtils.isEmpty(sourcePath);
    }

    /**
     * Where a file task moves this item to: a folder, or the full new path.
     */
    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * The web address a downloaded item came from.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    /**
     * The path of the artwork picked for this item, or null.
     */
    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    /**
     * The title of the embedded (timed text) subtitle track in use, or null.
     */
    public String getSubtitleTitle() {
        return subtitleTitle;
    }

    public void setSubtitleTitle(String subtitleTitle) {
        this.subtitleTitle = subtitleTitle;
    }

    /**
     * Duration in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The time the item was added, in milliseconds.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    /**
     * The saved resume position in milliseconds.
     */
    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * When the item was last played, in milliseconds (0 = never).
     */
    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public int getSubtitleOffset() {
        return subtitleOffset;
    }

    public void setSubtitleOffset(int subtitleOffset) {
        this.subtitleOffset = subtitleOffset;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public void setSubtitleSize(int subtitleSize) {
        this.subtitleSize = subtitleSize;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public int getLrcOffset() {
        return lrcOffset;
    }

    public void setLrcOffset(int lrcOffset) {
        this.lrcOffset = lrcOffset;
    }

    public int getLrcPosition() {
        return lrcPosition;
    }

    public void setLrcPosition(int lrcPosition) {
        this.lrcPosition = lrcPosition;
    }

    public int getLrcMargin() {
        return lrcMargin;
    }

    public void setLrcMargin(int lrcMargin) {
        this.lrcMargin = lrcMargin;
    }

    /**
     * Audio delay against the picture, in seconds.
     */
    public float getAudioDelay() {
        return audioDelay;
    }

    public void setAudioDelay(float audioDelay) {
        this.audioDelay = audioDelay;
    }

    /**
     * The chosen audio track index, -1 for the default track.
     */
    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    /**
     * The decoder chosen for this item (0 software, 1 hardware), -1 to follow the setting.
     */
    public long getDecoder() {
        return decoder;
    }

    public void setDecoder(long decoder) {
        this.decoder = decoder;
    }

    /**
     * 0 for audio, 1 for video.
     */
    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Where the item comes from; 2 is a network stream.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 1 while the item is shown in the library, 0 once the user removed it from the lists.
     */
    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getHiddenState() {
        return hiddenState;
    }

    public void setHiddenState(int hiddenState) {
        this.hiddenState = hiddenState;
    }

    /**
     * True for an item kept in the private (hidden) folder.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * True for a hidden item recorded by an older version in the hidden-media file.
     */
    public boolean isOldHidden() {
        return oldHidden;
    }

    public void setOldHidden(boolean oldHidden) {
        this.oldHidden = oldHidden;
    }

    public boolean isRingtone() {
        return ringtone;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Sets the favourite flag from a stored value: any value other than 0 is a favourite.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite != 0;
    }

    public boolean isVideo() {
        return mediaType == TYPE_VIDEO;
    }

    public boolean isAudio() {
        return mediaType == TYPE_AUDIO;
    }

    public boolean isStream() {
        return sourceType == SOURCE_STREAM;
    }

    /**
     * False for the empty placeholder (id -1 or no path).
     */
    public boolean isValid() {
        return id != -1 && !TextUtils.isEmpty(path);
    }

    /**
     * True for an item kept in the media library (it has a library id).
     */
    public boolean isStored() {
        return id > 0;
    }

    /**
     * Favourites are library playlists, so an item that is not in the library (no id, a stream or
     * a hidden file) cannot become one.
     */
    public boolean isFavoriteBlocked() {
        return !isStored() || isStream() || hidden;
    }

    /**
     * Only library items can be put on a playlist.
     */
    public boolean canAddToList() {
        return !isFavoriteBlocked();
    }

    /**
     * Tags of streams and of files outside the library cannot be edited.
     */
    public boolean isReadOnly() {
        return !isStored() || isStream();
    }

    /**
     * True for an item the user removed from the library lists.
     */
    public boolean isFiltered() {
        return show == 0;
    }

    public boolean isLyricSupported() {
        return isAudio() && !isStream();
    }

    public boolean isSubtitleSupported() {
        return isVideo();
    }

    /**
     * True when the item carries a real artist tag (MediaStore writes "&lt;unknown&gt;" for none).
     */
    public boolean hasAlbumArtist() {
        return !TextUtils.isEmpty(artist) && !"<unknown>".equals(artist);
    }

    /**
     * Two items are the same record when their paths match; items without a path compare by id
     * and type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }
        MediaItem other = (MediaItem) o;
        if (path != null && other.path != null) {
            return path.equals(other.path);
        }
        return path == null && other.path == null && id == other.id && mediaType == other.mediaType;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : id;
    }

    @Override
    public String toString() {
        return "MediaItem{id=" + id + ", type=" + mediaType + ", path=" + path + "}";
    }

    protected MediaItem(Parcel in) {
        id = in.readInt();
        localId = in.readInt();
        sourceId = in.readInt();
        folderId = in.readInt();
        mediaSetId = in.readInt();
        albumId = in.readLong();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        path = in.readString();
        sourcePath = in.readString();
        targetPath = in.readString();
        url = in.readString();
        albumNetPath = in.readString();
        artwork = in.readString();
        lrcPath = in.readString();
        subtitlePath = in.readString();
        subtitleTitle = in.readString();
        duration = in.readInt();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        date = in.readLong();
        dateModified = in.readLong();
        dateTaken = in.readLong();
        year = in.readInt();
        track = in.readInt();
        playPosition = in.readInt();
        lastPlayTime = in.readLong();
        subtitleOffset = in.readInt();
        subtitleSize = in.readInt();
        subtitleColor = in.readInt();
        lrcOffset = in.readInt();
        lrcPosition = in.readInt();
        lrcMargin = in.readInt();
        audioDelay = in.readFloat();
        audioTrack = in.readInt();
        decoder = in.readLong();
        mediaType = in.readInt();
        sourceType = in.readInt();
        show = in.readInt();
        hiddenState = in.readInt();
        hidden = in.readInt() != 0;
        oldHidden = in.readInt() != 0;
        ringtone = in.readInt() != 0;
        favorite = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(localId);
        dest.writeInt(sourceId);
        dest.writeInt(folderId);
        dest.writeInt(mediaSetId);
        dest.writeLong(albumId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeString(path);
        dest.writeString(sourcePath);
        dest.writeString(targetPath);
        dest.writeString(url);
        dest.writeString(albumNetPath);
        dest.writeString(artwork);
        dest.writeString(lrcPath);
        dest.writeString(subtitlePath);
        dest.writeString(subtitleTitle);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(date);
        dest.writeLong(dateModified);
        dest.writeLong(dateTaken);
        dest.writeInt(year);
        dest.writeInt(track);
        dest.writeInt(playPosition);
        dest.writeLong(lastPlayTime);
        dest.writeInt(subtitleOffset);
        dest.writeInt(subtitleSize);
        dest.writeInt(subtitleColor);
        dest.writeInt(lrcOffset);
        dest.writeInt(lrcPosition);
        dest.writeInt(lrcMargin);
        dest.writeFloat(audioDelay);
        dest.writeInt(audioTrack);
        dest.writeLong(decoder);
        dest.writeInt(mediaType);
        dest.writeInt(sourceType);
        dest.writeInt(show);
        dest.writeInt(hiddenState);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(oldHidden ? 1 : 0);
        dest.writeInt(ringtone ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
