/*
 * Holds a media item, an output listener, a position, a queue index and active and auto-play
 * flags, each read and written under one lock. setMediaItem resets all of these together for a new
 * item, and setQueueIndex accepts an index only while an item with an id other than -1 is held.
 */
package player2;

import com.prisario.mediaplayer.entity.MediaItem;

public class PlaybackState {
    private MediaItem videoOutput;
    private long position;
    private PlaybackListener videoOutputRef;
    private boolean active;
    private int queueIndex = -1;
    private float volume = 1.0f;
    private final byte[] lock = new byte[0];
    private boolean autoPlay = true;

    public PlaybackListener getVideoOutput() {
        synchronized (lock) {
            return videoOutputRef;
        }
    }

    public MediaItem getMediaItem() {
        synchronized (lock) {
            return videoOutput;
        }
    }

    public int getQueueIndex() {
        synchronized (lock) {
            return queueIndex;
        }
    }

    public boolean isActive() {
        synchronized (lock) {
            return active;
        }
    }

    public void resetQueueIndex() {
        // The check outside the lock skips locking when the index is already -1.
        if (queueIndex != -1) {
            synchronized (lock) {
                queueIndex = -1;
            }
        }
    }

    public void setPosition(long pos) {
        synchronized (lock) {
            position = pos;
        }
    }

    public void setVideoOutput(PlaybackListener output) {
        synchronized (lock) {
            videoOutputRef = output;
        }
    }

    public void setMediaItem(MediaItem item) {
        synchronized (lock) {
            videoOutput = item;
            queueIndex = -1;
            active = true;
            autoPlay = true;
            // Position becomes the item's duration but at least 1, so a null item or a duration of
            // 0 gives 1, and 240000 gives 240000.
            position = Math.max(1, item != null ? item.getDuration() : 0);
        }
    }

    public void setActive(boolean active) {
        synchronized (lock) {
            this.active = active;
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        synchronized (lock) {
            this.autoPlay = autoPlay;
        }
    }

    public void setQueueIndex(int index) {
        synchronized (lock) {
            if (videoOutput != null && videoOutput.getId() != -1) {
                // The index is capped by the item's duration, so index 500 with duration 300
                // stores 300.
                queueIndex = Math.min(index, videoOutput.getDuration());
            }
        }
    }
}
