/*
 * Exercises the music playback service without starting it directly. Each test plays a scanned
 * song through AudioController, reads back the service start the app asked for, and feeds that
 * intent to a service built by ServiceController. Notifications are read from the shadow service's
 * last foreground notification. Taps on notification buttons are replayed by sending the saved
 * pending intent back to onStartCommand. The media session's metadata and playback state are read
 * by reflection from the session's inner implementation object. setUp captures each created
 * player's shadow so a pause can be checked on the platform player itself.
 */
package com.prisario.mediaplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;
import app.player.PlayerController;
import app.player.common.PermissionUtil;
import app.theme.ThemeManager;
import data.MediaLibrary;
import media.MediaScanner;
import playback.session.MediaSessionManager;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
    private Application app;
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener; the pause test
     * reads its state.
     */
    private ShadowMediaPlayer lastPlayer;
    /**
     * Set only once a test builds the service, so tearDown destroys a service only when one
     * exists.
     */
    private ServiceController<MusicPlayService> controller;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // 180000 ms is the song's length in the library; the media info below repeats it with no
        // preparation delay.
        File song = Device.addSong("Music/Road/anthem.mp3", "Anthem", "Ann", "Days", 180000);
        Device.installMediaStore();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        // The platform player under Robolectric plays only sources it was told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        Device.clear();
    }

    /** The last start of the playback service that the app asked for. */
    private Intent lastServiceStart() {
        // Drains every service start recorded since the last call and keeps the last one aimed at
        // MusicPlayService. getNextStartedService removes each intent it returns, so a later call
        // sees only starts made in between. The method returns null when there are none.
        Intent last = null;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            if (MusicPlayService.class.getName().equals(intent.getComponent().getClassName())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void notificationShowsThePlayingSongAndItsPlayButtonPauses() {
        // The media store scan that the main screens start fills the library; the song is queued
        // and played.
        MediaScanner.getInstance().scan(false);
        List<MediaItem> queue = new ArrayList<>();
        // Filters the library down to the one title, so the size check below also catches a
        // duplicate from the scan.
        for (MediaItem item : MediaLibrary.queryItems(0, new MediaSet(-1), true)) {
            if ("Anthem".equals(item.getTitle())) {
                queue.add(item);
            }
        }
        assertEquals("the scan found the song", 1, queue.size());
        AudioController.getInstance().playListAt(queue, 0);
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        assertTrue("the song plays", AudioController.getInstance().isPlaying());

        // Playing made the player ask the service for its notification.
        Intent start = lastServiceStart();
        assertNotNull("playback starts the service", start);
        assertEquals("ACTION_UPDATE_NOTIFICATION", start.getAction());
        // create() then startCommand delivers the requested intent as the system would, with flags
        // 0 and start id 1; the later taps use ids 2 and 3.
        controller = Robolectric.buildService(MusicPlayService.class, start).create().startCommand(0, 1);
        MusicPlayService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("the service is in the foreground", notification);
        assertEquals("Anthem", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The third action is treated as play/pause; its title switches from pause to play once
        // playback stops.
        Notification.Action playPause = notification.actions[2];
        assertEquals(app.getString(R.string.notify_action_pause), playPause.title.toString());

        // Tapping the button delivers its intent to the service.
        service.onStartCommand(shadowOf(playPause.actionIntent).getSavedIntent(), 0, 2);
        // Nothing sends the pending intent here, so its saved intent was passed to onStartCommand
        // by hand. The wait is on the platform player's shadow, not on AudioController, so the
        // pause must reach the MediaPlayer.
        Device.runUntil(() -> lastPlayer.getState() == ShadowMediaPlayer.State.PAUSED);
        assertFalse("the button pauses", AudioController.getInstance().isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer.getState());

        // The player asks for the notification again, which now offers Play.
        Intent update = lastServiceStart();
        // Draining again returns only starts made since the first read, which here is the update
        // sent after the pause.
        assertNotNull(update);
        service.onStartCommand(update, 0, 3);
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notify_action_play), notification.actions[2].title.toString());
    }

    /** Queues the scanned song and plays it, then starts the service as the player asks. */
    private MusicPlayService playAndStartService() {
        MediaScanner.getInstance().scan(false);
        // Queues the whole library and plays its first item; setUp adds the single song.
        AudioController.getInstance().playListAt(MediaLibrary.queryItems(0, new MediaSet(-1), true), 0);
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        controller = Robolectric.buildService(MusicPlayService.class, lastServiceStart()).create().startCommand(0, 1);
        return controller.get();
    }

    @Test
    public void aVideoSeekWhileMusicPlaysRefreshesTheNotificationAndKeepsTheService() {
        playAndStartService();
        // A seek through the video controller while music plays must still request the update
        // action; the service from playAndStartService is reused, not rebuilt.
        PlayerController.getInstance().seekTo(0);
        assertEquals("ACTION_UPDATE_NOTIFICATION", lastServiceStart().getAction());
    }

    @Test
    public void theColouredNotificationSettingColoursTheNotification() {
        MusicPlayService service = playAndStartService();
        // Before the setting is touched, the notification is not colourised.
        assertFalse(shadowOf(service).getLastForegroundNotification().extras.getBoolean(Notification.EXTRA_COLORIZED));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clicking the real preference row makes the app request the style action, which is then
        // handed to the live service.
        settings.findViewById(R.id.preference_use_color_notification).performClick();
        Intent style = lastServiceStart();
        assertEquals("ACTION_NOTIFICATION_STYLE", style.getAction());
        service.onStartCommand(style, 0, 2);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_COLORIZED));
        // The colourised notification takes the current theme's accent colour.
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), notification.color);
    }

    @Test
    public void aSecondPauseFromTheMediaSessionKeepsTheMusicPaused() throws InterruptedException {
        playAndStartService();
        // A headset or the lock screen's controls reach the session's callback.
        MediaSessionManager session = MediaSessionManager.getInstance();
        // The first pause is waited for. The second one is given time by idling the main looper,
        // sleeping 300 ms and idling again, so any delayed work it posts runs before the check.
        session.onPause();
        Device.runUntil(() -> !AudioController.getInstance().isPlaying());
        session.onPause();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AudioController.getInstance().isPlaying());

        // Playing afterwards shows that the repeated pause left the session able to resume.
        session.onPlay();
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void theMediaSessionShowsTheArtworkAndKeepsThePlayheadWhenTheSpeedChanges() throws ReflectiveOperationException {
        MusicPlayService service = playAndStartService();
        // Any small bitmap will do; only the presence of the album art in the session metadata is
        // checked.
        service.updateArtwork(AudioController.getInstance().getCurrentItem(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertNotNull(((MediaMetadataCompat) held("mMetadata")).getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));

        // Seeks to 60 s and waits until the position gets there, so the speed change below starts
        // from a known playhead.
        AudioController.getInstance().seekTo(60000, false);
        Device.runUntil(() -> AudioController.getInstance().getPlayPosition() >= 60000);
        MediaSessionManager.getInstance().setSpeed(0, 1.5f);
        // After the speed change, the playback state must still report at least 60000 ms rather
        // than a reset position.
        assertTrue(((PlaybackStateCompat) held("mPlaybackState")).getPosition() >= 60000);
    }

    /**
     * What the media session holds for its controllers; Robolectric's controllers are not linked
     * to a session, so it is read from the session itself.
     */
    private static Object held(String name) throws ReflectiveOperationException {
        // mImpl is the private field of MediaSessionCompat that holds its implementation object.
        Field implField = MediaSessionCompat.class.getDeclaredField("mImpl");
        implField.setAccessible(true);
        Object impl = implField.get(MediaSessionManager.getInstance().getSession());
        // Walks from the implementation's class up through its superclasses until a declared field
        // with the name is found. If even the topmost class lacks it, the NoSuchFieldException is
        // rethrown, so the loop ends either with the value or with that exception.
        for (Class<?> type = impl.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(impl);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
