/*
 * Singleton that routes playback commands to the audio controller or the video controller
 * according to playerType, so callers need not know which is active. BassPlayer.playItem sets the
 * type from each item's media type, and setPlayerType stops and clears the other controller. A few
 * methods choose by argument instead: getPlayMode by mediaType, and loadItem and toggleFavorite by
 * the item's own kind.
 */
package player2;

import app.player.AudioController;
import app.player.ItemUpdater;
import app.player.PlayerController;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import mode.PlayMode;

public class PlayerManager {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile PlayerManager instance;

    /**
     * 0 is audio and 1 is video. Methods test either == 0 or == 1, so any other value sends the ==
     * 1 tests to audio and the == 0 tests to video.
     */
    private int playerType = 0;
    /**
     * Starts as the default SurfaceTarget and is replaced by setPlaybackListener.
     */
    private PlaybackListener listener;

    public void setAudioDelay(float delay) {
        PlayerController.getInstance().setAudioDelay(delay);
    }

    public void toggleFavorite(MediaItem item) {
        if (item.isAudio()) {
            AudioController.getInstance().toggleFavorite(item);
        } else {
            PlayerController.getInstance().toggleFavorite(item);
        }
    }

    public int getPlayerType() {
        return playerType;
    }

    public MediaItem getCurrentItem() {
        return playerType == 1 ? PlayerController.getInstance().getCurrentItem()
                : AudioController.getInstance().getCurrentItem();
    }

    public int getQueueIndex() {
        return playerType == 0 ? AudioController.getInstance().getCurrentIndex()
                : PlayerController.getInstance().getQueueIndex();
    }

    /**
     * Returns the active controller's current play position.
     */
    public int getDuration() {
        return playerType == 0 ? AudioController.getInstance().getPlayPosition()
                : PlayerController.getInstance().getPosition();
    }

    private PlayerManager() {
        listener = SurfaceTarget.createDefault();
    }

    /**
     * Locks only when no instance exists yet, then checks again so two threads cannot each create
     * one.
     */
    public static PlayerManager getInstance() {
        if (PlayerManager.instance == null) {
            synchronized (PlayerManager.class) {
                if (PlayerManager.instance == null) {
                    PlayerManager.instance = new PlayerManager();
                }
            }
        }
        return PlayerManager.instance;
    }


    public PlaybackListener getListener() {
        return listener;
    }

    /**
     * 1 selects the video controller's mode; any other value selects the audio mode.
     */
    public PlayMode getPlayMode(int mediaType) {
        return mediaType == 1 ? PlayerController.getInstance().getPlayMode()
                : AudioController.getInstance().getAudioMode();
    }

    public int getQueueSize() {
        return playerType == 0 ? AudioController.getInstance().getQueueCount()
                : PlayerController.getInstance().getQueueSize();
    }

    /**
     * The audio side returns AudioController.getPitch(); the video side returns the speed.
     */
    public float getPlaybackSpeed() {
        return playerType == 0 ? AudioController.getInstance().getPitch()
                : PlayerController.getInstance().getSpeed();
    }

    public boolean isPlaying() {
        return playerType == 1 ? PlayerController.getInstance().isPlaying2()
                : AudioController.getInstance().isPlaying();
    }

    public void playNext() {
        if (playerType == 1) {
            PlayerController.getInstance().playNext();
        } else {
            AudioController.getInstance().playNext();
        }
    }

    /**
     * The now flag matters only on the audio side; type 1 always calls pause2.
     */
    public void pause(boolean now) {
        if (playerType == 1) {
            PlayerController.getInstance().pause2();
        } else if (now) {
            AudioController.getInstance().pauseNow();
        } else {
            AudioController.getInstance().pausePlayback();
        }
    }

    public void play() {
        if (playerType == 1) {
            PlayerController.getInstance().play();
        } else {
            AudioController.getInstance().startPlayback();
        }
    }

    public void togglePlayPause() {
        if (playerType == 1) {
            PlayerController.getInstance().togglePlayPause();
        } else {
            AudioController.getInstance().togglePlayPause();
        }
    }

    public void playPrevious() {
        if (playerType == 1) {
            PlayerController.getInstance().playPrevious();
        } else {
            AudioController.getInstance().playPrevious();
        }
    }

    /**
     * The video side removes the items; the audio side replaces its queue with them.
     */
    public ItemUpdater.UpdateResult removeItems(List items) {
        return playerType == 1 ? PlayerController.getInstance().removeMusics(items)
                : AudioController.getInstance().replaceQueue(items);
    }

    /**
     * play only reaches the audio controller; the video controller seeks by index alone.
     */
    public void setCurrentIndex(int index, boolean play) {
        if (playerType == 0) {
            AudioController.getInstance().seekTo(index, play);
        } else {
            PlayerController.getInstance().seekTo(index);
        }
    }

    /**
     * As in setCurrentIndex, play is ignored on the video side.
     */
    public void seekBy(int offset, boolean play) {
        if (playerType == 0) {
            AudioController.getInstance().seekBy(offset, play);
        } else {
            PlayerController.getInstance().seekBy(offset);
        }
    }

    public void setPlayMode(PlayMode playMode) {
        if (playerType == 1) {
            PlayerController.getInstance().setQueueMode(playMode);
        } else {
            AudioController.getInstance().setAudioMode(playMode);
        }
    }

    /**
     * The type is set before cleanup. Moving to audio stops and releases a playing video player,
     * then lets it clear its queue; moving elsewhere exits and stops playing audio, then clears
     * the audio queue. BassPlayer.playItem calls this for every item, so the cleanup runs even
     * when the type does not change.
     */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
        if (playerType == 0) {
            if (PlayerController.getInstance().isPlaying2()) {
                PlayerController.getInstance().stopPlayback(false);
                PlayerController.getInstance().releasePlayer();
            }
            PlayerController.getInstance().clearQueueIfNeeded();
        } else {
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().exitApp(false);
                AudioController.getInstance().stopPlayback();
            }
            AudioController.getInstance().clearQueueAndStop();
        }
    }

    /**
     * Stores the listener for getListener, then hands it to the active side; update only reaches
     * the video controller.
     */
    public void setPlaybackListener(PlaybackListener playbackListener, boolean update) {
        listener = playbackListener;
        if (playerType == 1) {
            PlayerController.getInstance().setDisplay(playbackListener, update);
        } else {
            AudioController.getInstance().setDisplay(playbackListener);
        }
    }

    public void setVolume(float volL, float volR) {
        if (playerType == 0) {
            AudioController.getInstance().setVolumeBoth(volL, volR);
        } else {
            PlayerController.getInstance().applyVolume(volL, volR);
        }
    }

    /**
     * true goes to both stopPlayback and exitApp.
     */
    public void stopAndExit() {
        if (playerType == 1) {
            PlayerController.getInstance().stopPlayback(true);
        } else {
            AudioController.getInstance().exitApp(true);
        }
    }

    /**
     * Chooses by item.isVideo(), not playerType, so non-video items go to the audio controller.
     */
    public void loadItem(MediaItem item, ItemUpdater.UpdateCallback callback) {
        if (item.isVideo()) {
            PlayerController.getInstance().updateItem(item, callback);
        } else {
            AudioController.getInstance().updateItemAsync(item, callback);
        }
    }
}
