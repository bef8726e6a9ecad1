/*
 * Observer callbacks for a player: state changes carrying PlayCompleteInfo, playing toggles,
 * playlist and play mode events, and a media item with its prepared flag.
 */
package player2;

import com.prisario.mediaplayer.entity.MediaItem;

import event.MusicProgressEvent;
import event.PlayErrorEvent;
import player2.PlayCompleteInfo;

public interface PlayerCallback {

    public void onPlayerStateChanged(PlayCompleteInfo playCompleteInfo);

    public void onPlayingChanged(boolean playing);

    public void onPlaylistChanged(PlayErrorEvent playlistEvent);

    public void onPlayModeChanged(MusicProgressEvent musicProgressEvent);

    public void onMediaPrepared(MediaItem mediaItem, boolean prepared);
}
