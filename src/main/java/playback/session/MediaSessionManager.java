/*
 * Process-wide holder for one MediaSessionCompat that publishes track metadata and playback state
 * and routes transport commands to PlayerManager. ensureSession creates the session lazily on the
 * first call to getSession, updateMetadata, updatePlayState or activate. updatePlaybackState and
 * setSpeed only act once the session exists. deactivate releases the session and returns to the
 * uncreated state, so the next of those calls builds a fresh one.
 */
package playback.session;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MediaButtonReceiver;

import app.player.AudioController;
import player2.PlayerManager;
import util.AppContext;
import util.Logger;

public class MediaSessionManager extends MediaSessionCompat.Callback {

    /**
     * Volatile to support the double-checked locking in getInstance.
     */
    private static volatile MediaSessionManager instance;

    private MediaSessionCompat session;

    // 0: not created, 1: created, 2: creation failed
    private int state;
    /**
     * Speeds are kept per media type, where 0 means audio and any other value means video. Both
     * start at normal speed.
     */
    private float audioSpeed = 1;
    private float videoSpeed = 1;
    /**
     * Set only by updatePlayState and reused in every state pushed to the session; until that
     * first call it stays at 0.
     */
    private int playbackState;

    private MediaSessionManager() {
    }

    private void ensureSession() {
        // A quick check outside the lock, repeated inside it so that only one thread builds the
        // session.
        if (state == 0) {
            // The audio speed is refreshed from the controller's pitch whenever this outer check
            // sees an uncreated session, including after deactivate.
            audioSpeed = AudioController.getInstance().getPitch();
            synchronized (MediaSessionManager.class) {
                if (state == 0) {
                    try {
                        Context context = AppContext.getInstance().getApplication();
                        // Returning here leaves state at 0, so creation is tried again on the next
                        // call.
                        if (context == null) return;
                        ComponentName receiver = new ComponentName(context, MediaButtonReceiver.class);
                        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        mediaButtonIntent.setComponent(receiver);
                        // Newer Android versions require a mutability flag on pending intents;
                        // FLAG_UPDATE_CURRENT keeps a single broadcast intent aimed at the
                        // receiver.
                        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        session = new MediaSessionCompat(context, context.getPackageName() +
                                ".MUSIC", receiver, mediaPendingIntent);
                        session.setCallback(this);
                        session.setFlags(3);
                        state = 1;
                    } catch (Exception e) {
                        // A failed creation is permanent, because ensureSession only retries from
                        // state 0 and deactivate only resets from state 1.
                        state = 2;
                    }
                }
            }
        }
    }

    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * May return null when creation failed or no application context was available.
     */
    public MediaSessionCompat getSession() {
        ensureSession();
        return session;
    }

    public boolean isActive() {
        return state == 1;
    }

    public void updateMetadata(MediaItem item, Bitmap artwork) {
        ensureSession();
        if (state == 1) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtist());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbum());
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.getDuration());
            String extraKey;
            String extraValue;
            // One extra field is set: album artist when the item reports one, otherwise genre.
            if (item.hasAlbumArtist()) {
                extraKey = MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST;
                extraValue = item.getArtist();
            } else {
                extraKey = MediaMetadataCompat.METADATA_KEY_GENRE;
                extraValue = item.getGenre();
            }
            builder.putString(extraKey, extraValue);
            // Artwork is optional; a null bitmap, as ArtworkTarget sends on failure, leaves the
            // art key out of the metadata.
            if (artwork != null) {
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
            }
            session.setMetadata(builder.build());
        }
    }

    /**
     * Does not create the session, so calls before the first activate, updateMetadata or
     * updatePlayState are dropped. Media type 0 selects audioSpeed, and any other type selects
     * videoSpeed.
     */
    public void updatePlaybackState(int mediaType, long pos) {
        if (state == 1) {
            try {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                        .setActions(823)
                        .setState(playbackState, pos, mediaType == 0 ? audioSpeed : videoSpeed);
                session.setPlaybackState(stateBuilder.build());
            } catch (Exception e) {
                Logger.d(getClass().getName(), e);
            }
        }
    }

    /**
     * The speed is stored even when no session exists, so the first state pushed after creation
     * uses it.
     */
    public void setSpeed(int mediaType, float speed) {
        if (mediaType == 0) {
            this.audioSpeed = speed;
        } else {
            this.videoSpeed = speed;
        }
        if (state == 1) {
            try {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                        .setActions(823)
                        .setState(playbackState, PlayerManager.getInstance().getDuration(), mediaType == 0 ? this.audioSpeed : videoSpeed);
                session.setPlaybackState(stateBuilder.build());
            } catch (Exception e) {
                Logger.d(getClass().getName(), e);
            }
        }
    }

    public void updatePlayState(int mediaType, boolean playing) {
        // The play state is stored before the session check, so it is kept even when the session
        // cannot be built.
        playbackState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        ensureSession();
        if (state == 1) {
            try {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                        .setActions(823)
                        .setState(playbackState, PlayerManager.getInstance().getDuration(), mediaType == 0 ? audioSpeed : videoSpeed);
                session.setPlaybackState(stateBuilder.build());
            } catch (Exception e) {
                Logger.d(getClass().getName(), e);
            }
        }
    }

    public void activate() {
        ensureSession();
        if (state == 1) {
            try {
                session.setActive(true);
            } catch (Exception e) {
                Logger.d(getClass().getName(), e);
            }
        }
    }

    public void deactivate() {
        if (state == 1) {
            try {
                session.setActive(false);
                // The finally block resets state to 0 even if either call throws, so a later call
                // starts a new session.
                session.release();
            } catch (Exception e) {
                Logger.d(getClass().getName(), e);
            } finally {
                state = 0;
            }

        }
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        Application app = AppContext.getInstance().getApplication();
        if (app != null) {
            MediaButtonReceiver.handleIntent(app, mediaButtonEvent);
        }
        // Always reports the event as handled after passing it to MediaButtonReceiver, even when
        // no application is available.
        return true;
    }

    @Override
    public void onPlay() {
        PlayerManager.getInstance().play();
    }

    @Override
    public void onPause() {
        PlayerManager.getInstance().pause(false);
    }

    @Override
    public void onStop() {
        PlayerManager.getInstance().stopAndExit();
    }

    @Override
    public void onSeekTo(long position) {
        PlayerManager.getInstance().setCurrentIndex((int) position, false);
        updatePlaybackState(PlayerManager.getInstance().getCurrentItem().getMediaType(), position);
    }

    @Override
    public void onSkipToNext() {
        PlayerManager.getInstance().playNext();
    }


    @Override
    public void onSkipToPrevious() {
        PlayerManager.getInstance().playPrevious();
    }
}
