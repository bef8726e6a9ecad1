/*
 * Turns playback events into main-looper messages and fans them out to registered PlaybackListener
 * objects. Subclasses post what-codes 1 to 4 to the shared handler from any thread. A playing-true
 * message calls the subclass's scheduleProgress, which posts the next progress message. Each
 * progress message reschedules itself, so ticks form a chain that ends when pending ones are
 * removed or progress passes the duration.
 */
package player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.LinkedList;
import java.util.List;

import player2.PlayCompleteInfo;

public abstract class BasePlayer implements Handler.Callback, PlaybackControl {
    protected int updateIntervalMs = 1000;
    private boolean notifyProgress = true;
    private boolean finished = false;
    protected Handler handler;
    /**
     * Raw list shared with subclasses. handleMessage casts entries to PlaybackListener and
     * subclasses may cast them to narrower types, so every entry must implement whatever type they
     * expect.
     */
    protected final List listeners;

    public BasePlayer() {
        // Bound to the main looper, so handleMessage and every listener callback run on the main
        // thread whichever thread sent the message.
        handler = new Handler(Looper.getMainLooper(), this);
        listeners = new LinkedList();
    }

    public void addListener(PlaybackListener playbackListener) {
        // A listener already present (by equals) is not added again, so it gets each event once.
        if (!listeners.contains(playbackListener)) {
            listeners.add(playbackListener);
        }
    }

    public boolean isNotifyProgress() {
        return this.notifyProgress;
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    // 1: playing state changed, 2: progress tick, 3: playback completed, 4: playback error
    @Override
    public boolean handleMessage(Message message) {
        int duration;
        switch (message.what) {
            case 1:
                boolean isPlaying = ((Boolean) message.obj).booleanValue();
                for (PlaybackListener playbackListener : (List<PlaybackListener>) listeners) {
                    playbackListener.onPlayingChanged(isPlaying);
                }
                if (isPlaying) {
                    scheduleProgress();
                }
                return true;
            case 2:
                int duration2 = message.arg1;
                int progress = message.arg2;
                // Overrun check, skipped while either value is 0. With duration 60000 and progress
                // 60500 the player is paused, listeners see 60000 of 60000, and no further tick is
                // scheduled.
                if (progress > 0 && duration2 > 0 && progress > duration2) {
                    pause();
                    for (PlaybackListener playbackListener2 : (List<PlaybackListener>) listeners) {
                        playbackListener2.onProgressChanged(duration2, duration2);
                        if (!finished) {
                            playbackListener2.onPlayingChanged(false);
                        }
                        playbackListener2.onStateRefreshed();
                    }
                } else {
                    if (notifyProgress) {
                        for (PlaybackListener playbackListener3 : (List<PlaybackListener>) listeners) {
                            playbackListener3.onProgressChanged(message.arg1, message.arg2);
                        }
                    }
                    // Rescheduled even when progress notifications are off, keeping the tick chain
                    // alive.
                    scheduleProgress();
                }
                return true;
            case 3:
                duration = getDuration();
                for (PlaybackListener playbackListener4 : (List<PlaybackListener>) listeners) {
                    playbackListener4.onProgressChanged(duration, duration);
                    if (!finished) {
                        playbackListener4.onPlayingChanged(false);
                    }
                    playbackListener4.onStateRefreshed();
                }
                return true;
            case 4:
                for (PlaybackListener playbackListener5 : (List<PlaybackListener>) listeners) {
                    playbackListener5.onPlayingChanged(false);
                    // arg1 carries the error code and obj the failed MediaItem.
                    playbackListener5.onMediaInfo(PlayCompleteInfo.create((MediaItem) message.obj, true, message.arg1));
                }
                return true;
            default:
                return false;
        }
    }

    protected abstract void scheduleProgress();

    public interface PlaybackListener {

        void onPlayingChanged(boolean playing);

        void onProgressChanged(int duration, int position);

        void onMediaInfo(PlayCompleteInfo paramPlayCompleteInfo);

        void onStateRefreshed();

    }
}
