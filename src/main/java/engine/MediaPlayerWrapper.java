/*
 * Wraps a platform player so the owner sees one object that sets itself up from PlayerOptions. The
 * constructor installs a private prepared hook, sets the source and surface, and starts preparing;
 * the owner's own prepared listener is kept aside and only called from that hook, after the
 * options are applied. The prepared and released flags gate the surface re-seek and make position,
 * duration, size and playing queries answer zero or false once released. Every other listener
 * setter wraps the given listener so that it receives this wrapper rather than the inner player.
 */
package engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import util.AppContext;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * One opened item. The constructor sets the source from PlayerOptions and starts preparing; once
 * prepared, the start position, speed and volume are applied and playback starts when the
 * options ask for it, before the owner's prepared listener runs. All other calls go to the
 * underlying player, which reports back through the ijk listener interfaces with this wrapper as
 * the player argument.
 */
public class MediaPlayerWrapper implements IMediaPlayer {
    private final IMediaPlayer player;
    private final PlayerOptions options;
    private final MediaPlayerCallback callback;
    /**
     * Kept here instead of being set on the inner player, whose prepared slot is taken by the
     * private hook; setting it there would stop the options from being applied.
     */
    private OnPreparedListener preparedListener;
    /**
     * True only from onPlayerPrepared until stop, reset or release; setSurface re-seeks only while
     * it is true.
     */
    private boolean prepared;
    /**
     * Set once by release and never cleared, so a prepared callback arriving after release is
     * ignored.
     */
    private boolean released;

    /**
     * Throws IllegalArgumentException for a null source and passes on any failure from
     * setDataSource or setSurface; the inner player is released first, so a failed construction
     * leaves nothing for the caller to release.
     */
    public MediaPlayerWrapper(PlayerOptions options, MediaPlayerCallback callback) throws Exception {
        this.options = options;
        this.callback = callback;
        // Every decoder choice maps to the platform player; no software decoder is bundled.
        player = new AndroidMediaPlayer();
        try {
            // Registered before prepareAsync so the hook is in place before preparation can
            // finish.
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    onPlayerPrepared();
                }
            });
            String source = options.getDataSource();
            if (source == null) {
                throw new IllegalArgumentException("no data source");
            }
            // These URI schemes are resolved through a Context; every other string goes to the
            // player as a path or URL.
            if (source.startsWith("content://") || source.startsWith("android.resource://")) {
                Context context = AppContext.getInstance().getContext();
                player.setDataSource(context, Uri.parse(source));
            } else {
                player.setDataSource(source);
            }
            // With no display yet, the surface can be attached later through setSurface.
            if (options.getDisplay() != null) {
                player.setSurface(options.getDisplay());
            }
            player.prepareAsync();
        } catch (Exception e) {
            player.release();
            throw e;
        }
    }

    private void onPlayerPrepared() {
        // release() may come before the asynchronous prepare finishes; the released player must
        // not be touched.
        if (released) {
            return;
        }
        prepared = true;
        // A start position of zero or less plays from the beginning. Seek, volume and speed come
        // before start so playback begins where and how the options say.
        if (options.getStartPosition() > 0) {
            player.seekTo(options.getStartPosition());
        }
        // One volume value is used for both channels.
        player.setVolume(options.getVolume(), options.getVolume());
        player.setSpeed(options.getSpeed());
        if (options.isPlayWhenReady()) {
            player.start();
        }
        // Runs last, so the owner sees a player that is already positioned and possibly playing.
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    public PlayerOptions getOptions() {
        return options;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * A surface attached while playback is paused stays black until a frame is decoded, so the
     * current position is sought again to draw it.
     */
    @Override
    public void setSurface(Surface surface) {
        if (released) {
            return;
        }
        player.setSurface(surface);
        // The owner's isPlaying decides, not the inner player's; while playback runs, the next
        // decoded frame fills the surface anyway.
        if (surface != null && prepared && !callback.isPlaying()) {
            player.seekTo(player.getCurrentPosition());
        }
    }

    @Override
    public void setDataSource(String path) {
        // The source is fixed when the wrapper is built; a new source means a new wrapper.
        throw new UnsupportedOperationException("the source is set by PlayerOptions");
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        throw new UnsupportedOperationException("the source is set by PlayerOptions");
    }

    @Override
    public void prepareAsync() {
        // preparation starts in the constructor
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
        // A stopped player needs a new prepare, so setSurface stops re-seeking it.
        prepared = false;
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void release() {
        // The flag is set before the inner release so later queries and a late prepared callback
        // stop using the player.
        released = true;
        prepared = false;
        player.release();
    }

    @Override
    public void reset() {
        prepared = false;
        player.reset();
    }

    @Override
    public boolean isPlaying() {
        // After release this answers false instead of calling into the released player.
        return !released && player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return released ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return released ? 0 : player.getDuration();
    }

    /** Before the player knows the size, the size read from the file is reported. */
    @Override
    public int getVideoWidth() {
        int width = released ? 0 : player.getVideoWidth();
        // Example: before the first frame the player reports width 0, so a width of 1920 stored in
        // the options is returned instead.
        return width > 0 ? width : options.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        int height = released ? 0 : player.getVideoHeight();
        return height > 0 ? height : options.getVideoHeight();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setSpeed(float speed) {
        // Stored in the options too, because onPlayerPrepared applies options.getSpeed(); a speed
        // set before preparation finishes would otherwise be lost.
        options.setSpeed(speed);
        player.setSpeed(speed);
    }

    @Override
    public void setAudioDelay(float seconds) {
        player.setAudioDelay(seconds);
    }

    @Override
    public IjkTrackInfo[] getTrackInfo() {
        return player.getTrackInfo();
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return player.getSelectedTrack(trackType);
    }

    @Override
    public void selectTrack(int track) {
        player.selectTrack(track);
    }

    @Override
    public void deselectTrack(int track) {
        player.deselectTrack(track);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        // A null listener clears the inner one; otherwise the wrapper hands itself, not the inner
        // player, to the listener so it matches the object the owner holds.
        player.setOnCompletionListener(listener == null ? null : new OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                listener.onCompletion(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                listener.onBufferingUpdate(MediaPlayerWrapper.this, percent);
            }
        });
    }

    @Override
    public void setOnBufferSizeUpdateListener(final OnBufferSizeUpdateListener listener) {
        player.setOnBufferSizeUpdateListener(listener == null ? null : new OnBufferSizeUpdateListener() {
            @Override
            public void onBufferingSizeUpdate(IMediaPlayer mp, long bytesPerSecond, long totalBytes) {
                listener.onBufferingSizeUpdate(MediaPlayerWrapper.this, bytesPerSecond, totalBytes);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                listener.onSeekComplete(MediaPlayerWrapper.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                listener.onVideoSizeChanged(MediaPlayerWrapper.this, width, height, sarNum, sarDen);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The listener's return value goes back to the inner player, which uses it to
                // decide whether the error was handled.
                return listener.onError(MediaPlayerWrapper.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // As with errors, the info listener's result is passed back unchanged.
                return listener.onInfo(MediaPlayerWrapper.this, what, extra);
            }
        });
    }

    @Override
    public void setOnTimedTextListener(final OnTimedTextListener listener) {
        player.setOnTimedTextListener(listener == null ? null : new OnTimedTextListener() {
            @Override
            public void onTimedText(IMediaPlayer mp, tv.danmaku.ijk.media.player.IjkTimedText text) {
                listener.onTimedText(MediaPlayerWrapper.this, text);
            }
        });
    }
}
