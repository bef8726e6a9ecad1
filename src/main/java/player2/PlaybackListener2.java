/*
 * Receives MediaPlayerCore events: prepare progress with state and duration, state codes for
 * completion and errors, seek completion and buffering percent.
 */
package player2;

import com.prisario.mediaplayer.entity.MediaItem;

public interface PlaybackListener2 {

    public void onSeekComplete(MediaItem mediaItem);

    public void onStateChanged(MediaItem mediaItem, int code);

    public void onPrepareChanged(MediaItem mediaItem, int state, int duration);

    public void onBufferingUpdate(MediaItem mediaItem, int percent);
}
