/*
 * Value object that BassPlayer posts with handler message 4 when an item finishes or fails,
 * carrying the item, its error code and whether the engine still reported playing.
 */
package player2;

import com.prisario.mediaplayer.entity.MediaItem;

public class PlayCompleteInfo {

    private MediaItem item;
    private int error;
    private boolean isPlayingWhenComplete;

    /**
     * Fills all three fields through the setters.
     */
    public static PlayCompleteInfo create(MediaItem item, boolean isPlay, int error) {
        PlayCompleteInfo info = new PlayCompleteInfo();
        info.setPlayingWhenComplete(isPlay);
        info.setError(error);
        info.setItem(item);
        return info;
    }

    public int getError() {
        return error;
    }

    public MediaItem getItem() {
        return item;
    }

    /**
     * Any nonzero code counts as an error.
     */
    public boolean hasError() {
        return error != 0;
    }

    public boolean isPlayingWhenComplete() {
        return isPlayingWhenComplete;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setItem(MediaItem item) {
        this.item = item;
    }

    public void setPlayingWhenComplete(boolean isPlayingWhenComplete) {
        this.isPlayingWhenComplete = isPlayingWhenComplete;
    }

    /**
     * Needs a non-null item, since it calls getPath on it.
     */
    @Override
    public String toString() {
        return "CompleteInfo{" +
                "isPlayingWhenComplete=" + isPlayingWhenComplete +
                ", error=" + error +
                ", mMediaItem=" + item.getPath() +
                '}';
    }
}
