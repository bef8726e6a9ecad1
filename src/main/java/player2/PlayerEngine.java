/*
 * Engine contract that BassPlayer drives from its task queue: prepare, start, pause, seek, pitch,
 * speed and volume, with events sent to one PlaybackListener2.
 */
package player2;

import com.prisario.mediaplayer.entity.MediaItem;

public interface PlayerEngine {

    MediaItem getCurrentItem();

    float getVolume();

    int getDuration();

    float getPitch();

    int getPosition();

    int getState();

    void setTempo(float tempo);

    boolean isPlaying();

    boolean start();

    void setPitchAndVolume(float pitch, float speed);

    void setVolume(float volL, float volR);

    void setStopped(boolean stopped);

    /**
     * BassPlayer reads this as whether the engine is playing.
     */
    boolean resume();

    void setEventListener(PlaybackListener2 listener);

    void setDisplayListener(PlaybackListener listener);

    boolean pause();

    void prepare(MediaItem item, boolean preload, boolean changed);

    void seekTo(int position);

    void release();
}
