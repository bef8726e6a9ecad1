/*
 * Checks the lock-screen player. With the lock-screen setting on and a song playing, a screen-off
 * broadcast opens LockScreenActivity once. That screen shows the song and its play button pauses
 * the platform player. Its More menu's turn-off entry disables the setting so later screen-offs
 * open nothing. setUp registers the song with the Robolectric media player and records each player
 * shadow created, which the test reads to check the pause.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.service.MusicPlayService;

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
import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;
import app.player.common.AppSettings;
import app.player.common.PermissionUtil;
import data.MediaLibrary;
import media.MediaScanner;
import player.LockScreenController;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private Application app;
    /**
     * Set by the create listener in setUp to the shadow of the latest media player, so the test
     * can read its state.
     */
    private ShadowMediaPlayer lastPlayer;
    /**
     * Built only inside the test; it stays null if the test fails earlier, which tearDown checks.
     */
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        File song = Device.addSong("Music/Road/anthem.mp3", "Anthem", "Ann", "Days", 180000);
        Device.installMediaStore();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        // The platform player under Robolectric plays only sources it was told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Without this listener the test would have no handle on the player that the pause button
        // acts on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    @After
    public void tearDown() {
        if (service != null) {
            // Destroying the service ends the playback service started by the test before
            // Device.clear runs.
            service.destroy();
        }
        Device.clear();
    }

    @Test
    public void screenOffWhileASongPlaysShowsItItsPlayButtonPausesAndTurnOffEndsIt() {
        // The setting must be on before the controller is refreshed and the service is created.
        AppSettings.getInstance().setLockScreenEnabled(true);
        MediaScanner.getInstance().scan(false);
        List<MediaItem> queue = new ArrayList<>();
        // The queue is narrowed to the song titled Anthem so its title and artist can be checked
        // on the lock screen.
        for (MediaItem item : MediaLibrary.queryItems(0, new MediaSet(-1), true)) {
            if ("Anthem".equals(item.getTitle())) {
                queue.add(item);
            }
        }
        AudioController.getInstance().playListAt(queue, 0);
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        assertTrue("the song plays", AudioController.getInstance().isPlaying());

        // Turning the setting on refreshes the lock-screen controller, and so does the playback
        // service when it starts; the screen going off then opens the lock-screen player once.
        LockScreenController.getInstance().refresh();
        // Creating the service is the step the test relies on to make the controller react to
        // screen-off.
        service = Robolectric.buildService(MusicPlayService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast before the started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), open.getComponent().getClassName());
        // A second started activity would mean the one broadcast opened the screen twice.
        assertNull("one screen-off opens it once", shadowOf(app).getNextStartedActivity());

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, open).setup().get();
        assertEquals("Anthem", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
        assertEquals("Ann", ((TextView) lock.findViewById(R.id.lock_play_artist)).getText().toString());
        // A selected play button stands for playing.
        assertTrue("the button shows playing", lock.findViewById(R.id.control_play_pause).isSelected());

        lock.findViewById(R.id.control_play_pause).performClick();
        // Waits both for the platform player to pause and for the button to drop its selected
        // state.
        Device.runUntil(() -> lastPlayer.getState() == ShadowMediaPlayer.State.PAUSED
                && !lock.findViewById(R.id.control_play_pause).isSelected());
        assertFalse("the button pauses", AudioController.getInstance().isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer.getState());
        assertFalse(lock.findViewById(R.id.control_play_pause).isSelected());

        // More > Turn off: the setting goes off, and later screen-offs open nothing.
        lock.findViewById(R.id.lock_more).performClick();
        // The turn-off entry is picked from the menu the More button shows and must switch the
        // setting off.
        Device.clickShown(lock.getString(R.string.turn_off));
        assertFalse(AppSettings.getInstance().isLockScreenEnabled());
        // The song is played again so the next screen-off comes while playing, as the first did;
        // only the disabled setting then keeps the screen from opening.
        AudioController.getInstance().playListAt(queue, 0);
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing starts after the second screen-off.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
