/*
 * Keeps one shared coordinator for the audio focus and the music stream volume of the app's
 * players. Players call requestAudioFocus (or canPlay, activate, setActive(true)) before starting
 * and setActive(false) when playback ends. Focus changes from the system are posted to the main
 * thread and drive a small state machine held in state and resumeOnGain; it pauses, ducks or
 * resumes the music or video controller picked by PlayerManager's player type. Volume listeners
 * share one system broadcast receiver, registered when a listener is added and unregistered when
 * the last is removed. Both listener kinds are notified on the main thread from a copy of their
 * list.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.player.common.VideoPreferences;
import audio.AudioBoostController;

import player2.PlayerManager;

import util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the audio focus and the music stream volume for both players. States: 0 idle (no focus),
 * 1 active, 2 paused by a transient focus loss, 3 ducked. Losing the focus pauses the player that
 * is in use; a transient loss resumes it when the focus comes back.
 */
public class PlaybackManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_TRANSIENT_LOSS = 2;
    public static final int STATE_DUCKED = 3;
    /**
     * Left and right player volume while ducked, as a fraction of full volume; restoreVolume
     * undoes it.
     */
    private static final float DUCK_VOLUME = 0.2f;

    private static volatile PlaybackManager instance;

    private final AudioManager audioManager;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> volumeListeners = new ArrayList<>();
    private final List<PlaybackListener> groupListeners = new ArrayList<>();
    /**
     * volatile so getState sees the latest value without locking; it is written in the
     * synchronized methods and in handleFocusChange on the main thread.
     */
    private volatile int state = STATE_IDLE;
    /**
     * True only after a transient loss paused a player that was playing; the next focus gain then
     * resumes it.
     */
    private boolean resumeOnGain;
    /**
     * Read and written only under the volumeListeners lock, so the receiver is registered at most
     * once at a time.
     */
    private boolean receiverRegistered;

    /** Told when the music stream volume changes. */
    public interface Listener {
        void onVolumeChanged();
    }

    /** Told when the sound effect groups have to be read again. */
    public interface PlaybackListener {
        void refreshGroups();
    }

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            // The system may call this on another thread; posting keeps every focus-driven state
            // change on the main looper, in the order received.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleFocusChange(focusChange);
                }
            });
        }
    };

    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyVolumeChanged();
        }
    };

    private PlaybackManager() {
        context = AppContext.getInstance().getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    /** Asks for the audio focus unless it is held already; true when playback may start. */
    public synchronized boolean requestAudioFocus() {
        // Holding the focus (active or ducked) counts as granted without asking again; idle and
        // transient-loss states do ask.
        if (state == STATE_ACTIVE || state == STATE_DUCKED) {
            return true;
        }
        // Any result other than granted leaves state unchanged and makes the caller not start
        // playback.
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            state = STATE_ACTIVE;
            // A fresh grant drops any resume still pending from an earlier transient loss.
            resumeOnGain = false;
            return true;
        }
        return false;
    }

    /** Whether a player may start now; takes the focus when needed. */
    public boolean canPlay() {
        return requestAudioFocus();
    }

    public void activate() {
        requestAudioFocus();
    }

    /** false gives the focus back (playback ended); true takes it. */
    public synchronized void setActive(boolean active) {
        if (active) {
            requestAudioFocus();
        } else {
            // The volume is restored before going idle so a ducked player does not stay at the
            // duck level.
            audioManager.abandonAudioFocus(focusListener);
            if (state == STATE_DUCKED) {
                restoreVolume();
            }
            state = STATE_IDLE;
            resumeOnGain = false;
        }
    }

    private void handleFocusChange(int focusChange) {
        // Player type 1 sends pause and play to PlayerController; any other type goes to
        // AudioController.
        boolean video = PlayerManager.getInstance().getPlayerType() == 1;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (state == STATE_DUCKED) {
                    restoreVolume();
                }
                // Computed before state is overwritten. Example: music playing, a call takes the
                // focus, so state is 2 and resumeOnGain true; the call ends, the gain arrives,
                // resume is true and playback restarts. Had the user paused first, resumeOnGain is
                // false and it stays paused.
                boolean resume = resumeOnGain && state == STATE_TRANSIENT_LOSS;
                state = STATE_ACTIVE;
                resumeOnGain = false;
                if (resume) {
                    if (video) {
                        PlayerController.getInstance().play();
                    } else {
                        AudioController.getInstance().startPlayback();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking only lowers the player volume; resumeOnGain is left as it was.
                state = STATE_DUCKED;
                PlayerManager.getInstance().setVolume(DUCK_VOLUME, DUCK_VOLUME);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A call takes the focus for a while; with "Pause on phone call" off, play on.
                if (!VideoPreferences.getInstance().isPhoneCall()
                        && audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    // In this case neither state nor resumeOnGain changes, so the later gain does
                    // not resume anything.
                    break;
                }
                if (state == STATE_DUCKED) {
                    restoreVolume();
                }
                // Taken before pauseCurrent, which makes isPlaying false.
                resumeOnGain = PlayerManager.getInstance().isPlaying();
                state = STATE_TRANSIENT_LOSS;
                pauseCurrent(video);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (state == STATE_DUCKED) {
                    restoreVolume();
                }
                // A permanent loss gives the focus up, so the next start has to request it again
                // and no later gain resumes playback.
                state = STATE_IDLE;
                resumeOnGain = false;
                audioManager.abandonAudioFocus(focusListener);
                pauseCurrent(video);
                break;
            default:
                break;
        }
    }

    private void pauseCurrent(boolean video) {
        // With nothing playing there is nothing to pause.
        if (!PlayerManager.getInstance().isPlaying()) {
            return;
        }
        if (video) {
            PlayerController.getInstance().pause2();
        } else {
            AudioController.getInstance().pausePlayback();
        }
    }

    /** Back to the balance volumes when the balance is on, else full volume. */
    private void restoreVolume() {
        AudioBoostController boost = AudioBoostController.getInstance();
        // With the balance on, the volume returns to its left and right values rather than to 1.0.
        if (boost.isEnabled()) {
            PlayerManager.getInstance().setVolume(boost.getLeftVolume(), boost.getRightVolume());
        } else {
            PlayerManager.getInstance().setVolume(1.0f, 1.0f);
        }
    }

    /** The music stream volume, 0..getMaxVolume(). */
    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /** Sets the music stream volume, clamped to 0..max, and tells the listeners. */
    public void setVolume(int volume) {
        // Example: with a maximum of 15, 20 becomes 15 and -3 becomes 0.
        int clamped = Math.max(0, Math.min(volume, getMaxVolume()));
        // Flags 0 change the volume without showing the system volume panel or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, clamped, 0);
        notifyVolumeChanged();
    }

    /** The stream volume as a fraction of the maximum. */
    public float getVolumeRatio() {
        int max = getMaxVolume();
        // Guards the division when the maximum is 0. Example: 7 of 15 gives about 0.467.
        return max <= 0 ? 0f : getVolume() / (float) max;
    }

    public void setVolumeRatio(float ratio) {
        // Example: 0.5 with a maximum of 15 gives 7.5, rounded to 8.
        setVolume(Math.round(Math.max(0f, Math.min(1f, ratio)) * getMaxVolume()));
    }

    public void addListener(Listener listener) {
        synchronized (volumeListeners) {
            // Duplicates are ignored so each listener hears a change once.
            if (!volumeListeners.contains(listener)) {
                volumeListeners.add(listener);
            }
            if (!receiverRegistered) {
                // The receiver does not check which stream changed, so listeners hear every volume
                // broadcast of this action, not only music.
                IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
                if (Build.VERSION.SDK_INT >= 33) {
                    // Sent by the system, so the receiver must accept broadcasts from outside.
                    context.registerReceiver(volumeReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(volumeReceiver, filter);
                }
                receiverRegistered = true;
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (volumeListeners) {
            volumeListeners.remove(listener);
            // Unregisters only when the last volume listener leaves and the receiver is up.
            if (volumeListeners.isEmpty() && receiverRegistered) {
                context.unregisterReceiver(volumeReceiver);
                receiverRegistered = false;
            }
        }
    }

    public void addListener(PlaybackListener listener) {
        synchronized (groupListeners) {
            if (!groupListeners.contains(listener)) {
                groupListeners.add(listener);
            }
        }
    }

    public void removeListener(PlaybackListener listener) {
        synchronized (groupListeners) {
            groupListeners.remove(listener);
        }
    }

    private void notifyVolumeChanged() {
        final List<Listener> copy;
        synchronized (volumeListeners) {
            // The copy is taken under the lock so listeners may add or remove themselves in their
            // callback; the callbacks run later on the main thread from this snapshot.
            copy = new ArrayList<>(volumeListeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : copy) {
                    listener.onVolumeChanged();
                }
            }
        });
    }

    /** Asks the effect group screens to read their groups again (the sound effects changed). */
    public void notifyGroupsChanged() {
        final List<PlaybackListener> copy;
        synchronized (groupListeners) {
            // Same snapshot pattern as notifyVolumeChanged, under the groupListeners lock.
            copy = new ArrayList<>(groupListeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener : copy) {
                    listener.refreshGroups();
                }
            }
        });
    }
}
