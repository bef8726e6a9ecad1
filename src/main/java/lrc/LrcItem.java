package lrc;

import com.prisario.mediaplayer.entity.MediaItem;

import app.player.MediaItemComparator;

/**
 * A lyric request: the song whose lyric is wanted.
 */
public class LrcItem {
    private final MediaItem mediaItem;

    public LrcItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /** Whether both ask for the lyric of the same song. */
    public boolean isSameItem(LrcItem other) {
        return other != null && MediaItemComparator.isSame(mediaItem, other.mediaItem);
    }
}
