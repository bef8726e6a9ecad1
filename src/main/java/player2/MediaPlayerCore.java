/*
 * Drives one android MediaPlayer at a time for a MediaItem and reports progress through a
 * PlaybackListener2. prepare frees any current player and runs prepareMediaPlayer synchronously,
 * which builds the player, loads and prepares the source, publishes it under lock as state 2 and
 * then replays a pending seek; a failure frees everything and reports a numeric code. Volume,
 * speed and pitch live in fields, so they carry over when a player is rebuilt and are applied to
 * each new player or on the next start. setEventListener must come before prepare or start,
 * because the listener is used without a null check.
 */
package player2;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import app.player.AudioController;
import audio.AudioBoostController;
import util.AppContext;
import util.Logger;
import util.PathUtil;

import java.io.IOException;

public class MediaPlayerCore implements PlayerEngine, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    private int duration;
    private PlaybackListener2 listener;
    private MediaItem mediaItem;
    private MediaPlayer mediaPlayer;
    /**
     * Guards the handoff of mediaPlayer and state between the threads that prepare, release and
     * read them.
     */
    private final byte[] lock = new byte[0];
    private boolean looping;
    private float pitch;
    private float speed;
    /**
     * Seek target kept while no player is prepared; it is applied and cleared right after the next
     * successful prepare.
     */
    private int seekPosition;
    /**
     * Set when a new player is created, or when speed or pitch change while nothing is playing, so
     * start applies them once.
     */
    private boolean needsParams;
    /**
     * Static, so every instance shares one session; -1 means no session has been chosen yet.
     */
    private static int audioSessionId = -1;
    private float volumeLeft = 1.0F;
    private float volumeRight = 1.0F;
    private boolean deferOutput;
    private PlaybackListener videoOutput;
    /**
     * 0 means no player, 1 means preparing and 2 means prepared; code calls into mediaPlayer only
     * when isPrepared sees state 2.
     */
    private int state = 0;
    private final AudioTrackList queue = new AudioTrackList();

    /**
     * Called from start: when no prepared player exists, for example after release or a failed
     * prepare, the current item is prepared again synchronously.
     */
    private void resetState() {
        if (state != 2) {
            state = 0;
            prepareMediaPlayer();
        }
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        Application app = AppContext.getInstance().getApplication();
        if (app != null) {
            // 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running during playback.
            player.setWakeMode(app, 1);
        }

        // Usage 1, content type 2 and legacy stream 3 are media usage, music content and the music
        // stream.
        player.setAudioAttributes(new android.media.AudioAttributes.Builder().setUsage(1)
            .setContentType(2).setLegacyStreamType(3).build());

        // With deferOutput set, the video output is not attached here; setDisplayListener can
        // attach it later.
        if (!deferOutput) {
            PlaybackListener surface = videoOutput;
            if (surface != null) {
                surface.onStateChanged(player);
            }
        }

        player.setLooping(false);

        // Only a non-default volume is pushed, so a new player at full volume skips the call.
        if (!floatsEqual(volumeLeft, 1.0F) || !floatsEqual(volumeRight, 1.0F)) {
            player.setVolume(volumeLeft, volumeRight);
        }

        // All players share one audio session; the first player's session is kept for later ones.
        int session = audioSessionId;
        if (session == -1) {
            audioSessionId = player.getAudioSessionId();
            AudioBoostController.getInstance().setAudioSessionId(audioSessionId);
        } else {
            // If the shared session cannot be applied, this player's own session becomes the
            // shared one and the boost controller is moved to it.
            try {
                player.setAudioSessionId(session);
            } catch (Exception e) {
                Logger.d("TAG", e);
                audioSessionId = player.getAudioSessionId();
                AudioBoostController.getInstance().setAudioSessionId(audioSessionId);
            }
            if (Logger.DEBUG) {
                Log.e("MediaPlayerCore", "sAudioSessionId:" + audioSessionId);
            }
        }

        needsParams = true;
        return player;
    }

    private boolean floatsEqual(float a, float b) {
        // Comparison with a tolerance, so 0.99999 and 1.0 count as equal.
        return Math.abs(a - b) < 0.0001F;
    }

    private boolean isPrepared() {
        return state == 2;
    }

    private void prepareMediaPlayer() {
        MediaItem item = mediaItem;

        if (Logger.DEBUG) {
            Log.e("MediaPlayerCore", "prepareMediaPlayerData " + item.getPath());
        }

        int errorCode = 0;
        MediaPlayer player = null;
        try {
            String path = item.getPath();
            // A path is accepted if it is valid, if the item is a stream, or if it is a
            // document-tree URI. Any other path is rejected with code 1 in the finally block.
            if (path == null || !(PathUtil.isValidPath(item.getPath()) || mediaItem.isStream() || item.getPath().contains("com.android.externalstorage.documents/tree/"))) {
                errorCode = 1;
            } else {
                // Progress is first reported as state 1 with duration 0, before any player exists.
                state = 1;
                listener.onPrepareChanged(item, 1, 0);

                player = createMediaPlayer();
                String source = item.getPath();
                // Document-tree paths are content URIs and need the application context; any other
                // path goes straight to setDataSource as a string.
                if (source.contains("com.android.externalstorage.documents/tree/")) {
                    player.setDataSource(AppContext.getInstance().getApplication(), Uri.parse(source));
                } else {
                    player.setDataSource(source);
                }

                // prepare blocks until the source is ready, so the empty onPrepared is never
                // relied on; listeners are attached only afterwards.
                player.prepare();
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnBufferingUpdateListener(this);

                int dur = player.getDuration();
                duration = dur;
                // A duration of 0 or less leaves the item and AudioController untouched.
                if (dur > 0) {
                    item.setDuration(dur);
                    AudioController.getInstance().updateItem(item);
                }

                // Player and state 2 are published together, so getState and isPlaying never see
                // state 2 without a player.
                synchronized (lock) {
                    mediaPlayer = player;
                    state = 2;
                }

                int seekPos = seekPosition;
                if (seekPos > 0) {
                    // seekTo now takes the prepared branch, so a saved 30000 becomes a seek to 30
                    // s, and the pending value is then cleared.
                    seekTo(seekPos);
                    seekPosition = 0;
                }

                listener.onPrepareChanged(item, state, duration);
            }
        } catch (IllegalStateException e) {
            Logger.d("MediaPlayerCore", e);
            seekPosition = 0;
            // A player that was never published cannot be reached by release(), so it is freed
            // here; once published, release() frees it and a second release is avoided.
            if (player != mediaPlayer) releasePlayer(player);
            release();
            // These codes match onError: 3 for an illegal state, 2 for an I/O failure and 4 for
            // anything else.
            listener.onStateChanged(item, 3);
        } catch (IOException e) {
            Logger.d("MediaPlayerCore", e);
            seekPosition = 0;
            if (player != mediaPlayer) releasePlayer(player);
            release();
            listener.onStateChanged(item, 2);
        } catch (Exception e) {
            Logger.d("MediaPlayerCore", e);
            seekPosition = 0;
            if (player != mediaPlayer) releasePlayer(player);
            release();
            listener.onStateChanged(item, 4);
        } finally {
            // Only a rejected path sets errorCode, so this block runs just in that case and
            // reports code 1; each catch block reports its own code.
            if (errorCode != 0) {
                seekPosition = 0;
                release();
                listener.onStateChanged(item, errorCode);
            }
        }
    }

    private void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                try {
                    // Completion, error and seek callbacks are cleared first so the player being
                    // freed stops calling back into this object.
                    player.setOnSeekCompleteListener(null);
                    player.setOnCompletionListener(null);
                    player.setOnErrorListener(null);
                    PlaybackListener surface = videoOutput;
                    if (surface != null) {
                        // The output's onError detaches it from the player before release.
                        surface.onError(player);
                    }
                } catch (Exception e) {
                    Logger.d("TAG", e);
                }
            } finally {
                // release is attempted even if the detach step threw.
                try {
                    player.release();
                } catch (Exception e) {
                    Logger.d("TAG", e);
                }
            }
        }
    }

    private void applyPlaybackParams(float speed, float pitch) {
        // Non-positive values are ignored; speed and pitch start at 0, so nothing is applied until
        // both have been set above zero.
        if (pitch <= 0.0F) return;
        if (speed <= 0.0F) return;

        try {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            boolean changed = false;

            if (Math.abs(params.getPitch() - pitch) > 0.0001F) {
                changed = true;
                params.setPitch(pitch);
            }
            if (Math.abs(params.getSpeed() - speed) > 0.0001F) {
                changed = true;
                params.setSpeed(speed);
            }

            // setPlaybackParams runs only when pitch or speed differs by more than 0.0001, e.g. a
            // speed change from 1.0 to 1.25.
            if (changed) {
                mediaPlayer.setPlaybackParams(params);
            }
        } catch (Exception e) {
            Logger.d("MediaPlayerCore", e);
        }
    }

    @Override
    public MediaItem getCurrentItem() {
        return mediaItem;
    }

    @Override
    public void prepare(MediaItem item, boolean prepareDelay, boolean deferOutput) {
        if (Logger.DEBUG) {
            Log.e("MediaPlayerCore", "prepareMedia:" + item.getPath() + " prepareDelay:" + prepareDelay);
        }
        // Any previous player is freed before the new item is stored and prepared.
        release();
        this.deferOutput = deferOutput;
        mediaItem = item;
        prepareMediaPlayer();
    }

    @Override
    public float getVolume() {
        return speed;
    }

    @Override
    public boolean start() {
        // The player is rebuilt if needed; start returns false if that fails or if playback is
        // already running.
        resetState();
        if (!isPrepared() || mediaPlayer.isPlaying()) {
            return false;
        }
        mediaPlayer.start();
        // Deferred speed and pitch are applied once, after playback starts.
        if (needsParams) {
            needsParams = false;
            MediaItem item = mediaItem;
            if (item != null) {
                applyPlaybackParams(speed, pitch);
            }
        }
        return true;
    }

    @Override
    public void setStopped(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean resume() {
        return looping;
    }

    @Override
    public void setEventListener(PlaybackListener2 listener2) {
        listener = listener2;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public int getPosition() {
        // Before preparation this returns the pending seek, so callers see the target position.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : seekPosition;
    }

    @Override
    public int getState() {
        synchronized (lock) {
            return state;
        }
    }

    @Override
    public void setTempo(float tempo) {
        // The scaled values reach only the current player; volumeLeft and volumeRight keep their
        // unscaled values, and a new player gets those.
        float left = volumeLeft * tempo;
        float right = volumeRight * tempo;
        if (isPrepared()) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public boolean isPlaying() {
        synchronized (lock) {
            boolean result = false;
            // isPlaying can throw on a player in a bad state; the error is logged and reported as
            // not playing.
            try {
                if (isPrepared() && mediaPlayer.isPlaying()) {
                    result = true;
                }
            } catch (Exception e) {
                Logger.d(getClass().getSimpleName(), e);
            }
            return result;
        }
    }

    @Override
    public void setPitchAndVolume(float pitch, float speed) {
        // A negative argument keeps the current value, so (-1, 1.5) changes only speed.
        if (pitch < 0.0F) {
            pitch = this.pitch;
        }
        if (speed < 0.0F) {
            speed = this.speed;
        }

        if (floatsEqual(this.speed, speed) && floatsEqual(this.pitch, pitch)) {
            return;
        }

        this.speed = speed;
        this.pitch = pitch;

        // While nothing is playing, the values wait in the fields and needsParams makes start
        // apply them.
        if (isPrepared() && isPlaying()) {
            applyPlaybackParams(this.speed, pitch);
        } else {
            needsParams = true;
        }
    }

    @Override
    public void setDisplayListener(PlaybackListener listener) {
        if (videoOutput != listener) {
            synchronized (lock) {
                PlaybackListener old = videoOutput;
                videoOutput = listener;
                MediaPlayer player = mediaPlayer;
                if (player != null) {
                    // A live player is switched right away: a new output attaches, or with null
                    // the old output detaches; old is non-null here because the outer check
                    // requires the two to differ.
                    if (listener != null) {
                        listener.onStateChanged(player);
                    } else {
                        old.onError(player);
                    }
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        listener.onBufferingUpdate(mediaItem, percent);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Code 0 reports completion through the same callback that reports errors.
        listener.onStateChanged(mediaItem, 0);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (Logger.DEBUG) {
            Log.e(getClass().getSimpleName(), "onError what:" + what + " extra:" + extra);
        }

        int errorCode;
        // Maps MediaPlayer errors onto the codes prepareMediaPlayer reports; returning true stops
        // MediaPlayer from also calling onCompletion.
        switch (what) {
            case -38:
            case 100:
                errorCode = 3;
                break;
            case 1:
                // With what 1, only extras -1010 and Integer.MIN_VALUE give code 2; every other
                // extra gives 4.
                if (extra == -1010 || extra == Integer.MIN_VALUE) {
                    errorCode = 2;
                } else {
                    errorCode = 4;
                }
                break;
            default:
                errorCode = 4;
                break;
        }

        listener.onStateChanged(mediaItem, errorCode);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        listener.onSeekComplete(mediaItem);
    }

    @Override
    public boolean pause() {
        if (isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        duration = 0;
        // The player is captured before the field is cleared, then freed outside the lock so the
        // output's detach call runs without holding it.
        MediaPlayer player = mediaPlayer;
        synchronized (lock) {
            mediaPlayer = null;
            state = 0;
        }
        releasePlayer(player);
    }

    @Override
    public void seekTo(int position) {
        if (!isPrepared()) {
            // The position is stored and replayed after the next prepare.
            seekPosition = position;
        } else {
            // API 26 added the overload with a mode; mode 3 is SEEK_CLOSEST, which seeks to the
            // closest frame rather than a sync frame.
            if (Build.VERSION.SDK_INT >= 26) {
                mediaPlayer.seekTo(position, 3);
            } else {
                mediaPlayer.seekTo(position);
            }
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (floatsEqual(volumeLeft, left) && floatsEqual(volumeRight, right)) {
            return;
        }
        // Stored even when nothing is prepared, so createMediaPlayer applies the values to the
        // next player.
        volumeLeft = left;
        volumeRight = right;
        if (isPrepared()) {
            mediaPlayer.setVolume(volumeLeft, volumeRight);
        }
    }
}
