/*
 * Wraps one MediaPlayer at a time, built anew by setMediaItem, and the prepared flag keeps every
 * call into it idle until onPrepared. A main-looper handler reruns progressTask while playing, and
 * progressTask, play and seekTo all keep the position between startPosition and endPosition. The
 * listener gets onMediaLoaded after preparing, onPlayingChanged on play, pause and completion, and
 * onPlayerError when setup fails or the player reports an error. setMediaItem must come before
 * play or seekTo take effect, while setSurfaceHolder works before or after it.
 */
package playback;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.prisario.mediaplayer.entity.MediaItem;

import util.AppContext;

/**
 * Preview player of the video cut screen: plays one video on a SurfaceHolder, only between a
 * start and an end position. Reaching the end pauses and rewinds to the start. Progress is
 * reported every 100 ms while playing.
 */
public class MediaPlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    private static final long PROGRESS_INTERVAL = 100;

    /**
     * Bound to the main looper, so progressTask, and the onPlayProgress calls it makes, run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private MediaItem mediaItem;
    private SurfaceHolder surfaceHolder;
    private PlayerListener listener;
    /**
     * False from creation until onPrepared, and again after an error or release; position and seek
     * calls on an unprepared MediaPlayer are not valid.
     */
    private boolean prepared;
    private int startPosition;
    /**
     * A value of 0 or less means no end limit, since every end check tests endPosition > 0.
     */
    private int endPosition;

    /** What the cut screen learns from the player. */
    public interface PlayerListener {
        void onPlayingChanged(boolean isPlaying);

        void onPlayerError();

        void onPlayProgress(int progress);

        /** The video is ready; its duration and size are set on the item. */
        void onMediaLoaded(MediaItem mediaItem);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            // With a range of 2000..5000 and a position of 5030, this pauses, seeks to 2000 and
            // reports 2000; pause has just cleared the playing state, so the task does not
            // reschedule.
            if (endPosition > 0 && position >= endPosition) {
                pause();
                seekTo(startPosition, false);
                position = startPosition;
            }
            if (listener != null) {
                listener.onPlayProgress(position);
            }
            // The loop ends by itself once playback stops, because it only reposts while playing.
            if (isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Opens the video; onMediaLoaded follows once it is prepared. */
    public void setMediaItem(MediaItem item) {
        // Frees the previous player first, which also clears prepared so no call reaches the new
        // player before it is ready.
        release();
        mediaItem = item;
        startPosition = 0;
        // An item without a known duration gives 0 here, which means no end limit until onPrepared
        // fills it in.
        endPosition = item.getDuration();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            String path = item.getPath();
            if (path != null && path.startsWith("content://")) {
                mediaPlayer.setDataSource(AppContext.getInstance().getContext(), Uri.parse(path));
            } else {
                mediaPlayer.setDataSource(path);
            }
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Covers setDataSource and prepareAsync failures; prepared stays false, so play and
            // seekTo do nothing afterwards.
            notifyError();
        }
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (Exception ignored) {
                // the surface went away again
            }
        }
    }

    public int getStartPosition() {
        return startPosition;
    }

    /** The start of the played range; playback jumps there when it is ahead of the position. */
    public void setStartPosition(int position) {
        // Negative values become 0. At position 1200, setStartPosition(3000) seeks to 3000;
        // prepared being true also means mediaPlayer is not null here.
        startPosition = Math.max(0, position);
        if (prepared && mediaPlayer.getCurrentPosition() < startPosition) {
            seekTo(startPosition, false);
        }
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int position) {
        endPosition = position;
    }

    public boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in its error state, so that case
        // counts as not playing.
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Starts playing, from the start of the range when the position is outside it. */
    public void play() {
        if (mediaPlayer == null || !prepared || isPlaying()) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        // With a range of 2000..5000 and a position of 5000, playback restarts from 2000 instead
        // of pausing again at once.
        if (position < startPosition || (endPosition > 0 && position >= endPosition)) {
            seekTo(startPosition, false);
        }
        mediaPlayer.start();
        // Removing before posting keeps a single progress loop running when play is called again.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (listener != null) {
            listener.onPlayingChanged(true);
        }
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /** Moves to the position (kept inside the range); play also starts playback. */
    public void seekTo(int position, boolean play) {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        // With a range of 2000..5000, seekTo(6000) goes to 5000 and seekTo(500) goes to 2000; with
        // no end limit only the lower bound applies.
        int target = Math.max(startPosition, endPosition > 0 ? Math.min(position, endPosition) : position);
        // SEEK_CLOSEST (API 26+) lands on the exact frame, while the older overload may land on a
        // nearby sync frame.
        if (Build.VERSION.SDK_INT >= 26) {
            mediaPlayer.seekTo(target, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(target);
        }
        if (play) {
            play();
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Only an item without a duration takes the player's, and endPosition follows it so the
        // whole video plays.
        if (mediaItem.getDuration() <= 0) {
            mediaItem.setDuration(mp.getDuration());
            endPosition = mp.getDuration();
        }
        // Files with no video track report 0 here, so the item keeps its own size.
        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
            mediaItem.setWidth(mp.getVideoWidth());
            mediaItem.setHeight(mp.getVideoHeight());
        }
        if (listener != null) {
            listener.onMediaLoaded(mediaItem);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        notifyError();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
        // Rewinds so the next play starts at the start of the range.
        seekTo(startPosition, false);
    }

    private void notifyError() {
        if (listener != null) {
            listener.onPlayerError();
        }
    }
}
