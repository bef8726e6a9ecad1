// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.AndroidMediaPlayer (ijkplayer is not
// available as a Maven artifact). Like the library's class of that name it plays through
// android.media.MediaPlayer and fires the ijk listener callbacks. The fork-only buffer-size
// callback is fed from the app's received-bytes counter while a network stream plays; the audio
// delay has no android.media.MediaPlayer equivalent and is only stored.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.TimedText;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.Surface;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

import java.io.IOException;

/**
 * IMediaPlayer over one android.media.MediaPlayer. Framework callbacks arrive on the looper of
 * the creating thread (the main looper when that thread has none) and are passed on unchanged.
 */
public class AndroidMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnBufferSizeUpdateListener onBufferSizeUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;
    private boolean stream;
    private boolean prepared;
    private float speed = 1.0f;
    private float audioDelay;
    private long lastRxBytes = -1;
    private long streamRxBytes;

    /** Polls the received bytes once a second while a stream is loaded. */
    private final Runnable speedProbe = new Runnable() {
        @Override
        public void run() {
            // The count comes from TrafficStats for the whole app UID, so the reported speed also
            // includes any other traffic the app receives during playback, not only this stream.
            // When the platform gives no count (a negative value), the probe is not posted again.
            // No size updates then arrive until a later prepareAsync() on a stream restarts the
            // probe.
            long rx = TrafficStats.getUidRxBytes(Process.myUid());
            if (rx >= 0) {
                if (lastRxBytes >= 0) {
                    // The first tick after startSpeedProbe() only records the counter. After that,
                    // each tick reports the bytes received since the previous tick, which is about
                    // one second's worth. For example, counts of 5000 and then 9000 report 4000
                    // bytes per second and a running total of 4000. A counter that goes down
                    // reports 0.
                    long delta = Math.max(0, rx - lastRxBytes);
                    streamRxBytes += delta;
                    OnBufferSizeUpdateListener listener = onBufferSizeUpdateListener;
                    if (listener != null) {
                        listener.onBufferingSizeUpdate(AndroidMediaPlayer.this, delta, streamRxBytes);
                    }
                }
                lastRxBytes = rx;
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AndroidMediaPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(AndroidMediaPlayer.this);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(AndroidMediaPlayer.this);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(AndroidMediaPlayer.this);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopSpeedProbe();
                return onErrorListener != null && onErrorListener.onError(AndroidMediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(AndroidMediaPlayer.this, what, extra);
            }
        });
        player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (onTimedTextListener != null) {
                    IjkTimedText cue = text == null ? new IjkTimedText(null, "")
                            : new IjkTimedText(text.getBounds(), text.getText());
                    onTimedTextListener.onTimedText(AndroidMediaPlayer.this, cue);
                }
            }
        });
    }

    /** The framework player, for callers that need a framework-only feature. */
    public MediaPlayer getInternalMediaPlayer() {
        return player;
    }

    private static boolean isStreamPath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://")
                || lower.startsWith("rtmp://");
    }

    @Override
    public void setDataSource(String path) throws IOException {
        stream = isStreamPath(path);
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        stream = uri != null && isStreamPath(uri.toString());
        player.setDataSource(context, uri);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
        if (stream) {
            startSpeedProbe();
        }
    }

    private void startSpeedProbe() {
        lastRxBytes = -1;
        streamRxBytes = 0;
        handler.removeCallbacks(speedProbe);
        handler.post(speedProbe);
    }

    private void stopSpeedProbe() {
        handler.removeCallbacks(speedProbe);
    }

    @Override
    public void start() throws IllegalStateException {
        player.start();
        applySpeed();
    }

    @Override
    public void stop() throws IllegalStateException {
        player.stop();
        prepared = false;
        stopSpeedProbe();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    public void release() {
        stopSpeedProbe();
        prepared = false;
        player.release();
    }

    @Override
    public void reset() {
        stopSpeedProbe();
        prepared = false;
        player.reset();
    }

    @Override
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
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
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    /**
     * The framework starts a paused player when it gets a non-zero speed, so the speed is applied
     * only while playing; start() applies a speed stored meanwhile.
     */
    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT < 23 || !prepared || speed <= 0) {
            return;
        }
        try {
            PlaybackParams params = player.getPlaybackParams();
            if (Math.abs(params.getSpeed() - speed) > 0.0001f) {
                player.setPlaybackParams(params.setSpeed(speed));
            }
        } catch (Exception ignored) {
            // a source that cannot change speed keeps playing at normal speed
        }
    }

    @Override
    public void setAudioDelay(float seconds) {
        audioDelay = seconds;
    }

    public float getAudioDelay() {
        return audioDelay;
    }

    @Override
    public IjkTrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] infos = player.getTrackInfo();
        if (infos == null) {
            return new IjkTrackInfo[0];
        }
        IjkTrackInfo[] result = new IjkTrackInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            result[i] = IjkTrackInfo.from(infos[i]);
        }
        return result;
    }

    @Override
    public int getSelectedTrack(int trackType) {
        if (Build.VERSION.SDK_INT < 21) {
            return -1;
        }
        try {
            return player.getSelectedTrack(trackType);
        } catch (Exception e) {
            return -1;
        }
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
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnBufferSizeUpdateListener(OnBufferSizeUpdateListener listener) {
        onBufferSizeUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }
}
