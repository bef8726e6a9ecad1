/*
 * Drives the music play screen under Robolectric. One test starts from the launcher intent, plays
 * a song tapped in the main list, opens MusicPlayActivity from the music bar and toggles pause
 * there. The other picks a gallery picture as the playing song's artwork and checks the library
 * row. setUp puts two songs on the device, installs the media store and grants the app's
 * permissions. It also registers each file with ShadowMediaPlayer, so both tests start from the
 * same playable library. Wherever the app answers after a click, the tests wait with
 * Device.runUntil.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;


import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.player.AudioController;
import app.player.common.PermissionUtil;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
        // Durations are in milliseconds and match the MediaInfo values registered below: 180000 is
        // three minutes.
        File one = Device.addSong("Music/one.mp3", "First Song", "Ann", "Days", 180000);
        File two = Device.addSong("Music/two.mp3", "Second Song", "Ann", "Days", 200000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        // The platform player under Robolectric plays only sources it was told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(one.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // MediaInfo takes the duration, then a preparation delay. A delay of 0 lets prepare finish
        // without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    /**
     * From the launcher: a song tapped in the main screen's list plays; the music bar opens this screen, which shows
     * the song's title and artist, and its own play/pause button pauses and resumes the player.
     */
    @Test
    public void openedFromTheMusicBarShowsTheSongAndPlayPauseTogglesThePlayer() {
        // The launcher's welcome screen scans the device and opens the main screen.
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the manifest's launcher entry
        // decides which screen opens first.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        // Robolectric records started activities but does not launch them, so the welcome screen's
        // recorded intent is used to build the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The list fills after setup, so the row is awaited before it is clicked.
        Device.runUntil(() -> Device.songRow(main, "Second Song") != null);
        Device.songRow(main, "Second Song").performClick();
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        assertTrue("the tapped song plays", AudioController.getInstance().isPlaying());

        // main_control_info is the music bar on the main screen; clicking it should start the play
        // screen.
        main.findViewById(R.id.main_control_info).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the music bar opens a screen", next);
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class, next).setup().get();

        TextView title = screen.findViewById(R.id.play_title);
        // The title view joins title and artist with a hyphen: Second Song and Ann give Second
        // Song-Ann.
        assertEquals("Second Song-Ann", title.getText().toString());
        // The screen's own transport bar (the pager fragment above it has its own buttons).
        View playPause = screen.findViewById(R.id.music_player_bottom_layout).findViewById(R.id.control_play_pause);
        // Selected stands for playing: the button is selected while the player plays and cleared
        // when it pauses, as the steps below check.
        assertTrue(playPause.isSelected());

        playPause.performClick();
        // Both the player and the button are awaited, so neither assertion runs ahead of the
        // change.
        Device.runUntil(() -> !AudioController.getInstance().isPlaying() && !playPause.isSelected());
        assertFalse("play/pause pauses", AudioController.getInstance().isPlaying());
        assertFalse(playPause.isSelected());

        playPause.performClick();
        Device.runUntil(() -> AudioController.getInstance().isPlaying() && playPause.isSelected());
        assertTrue("play/pause resumes", AudioController.getInstance().isPlaying());
        assertTrue(playPause.isSelected());
    }

    @Test
    public void aCoverPickedFromTheGalleryBecomesTheSongsArtwork() throws Exception {
        // The library is filled directly here, without the launcher path the other test takes.
        MediaScanner.getInstance().scan(false);
        List<MediaItem> songs = MediaLibrary.queryItems(0, new MediaSet(-1), true);
        // Playing index 0 makes the first song the one the play screen shows, and so the one whose
        // artwork is set below.
        AudioController.getInstance().playListAt(songs, 0);
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().visible().get();

        // More > manage artwork > choose from gallery: the gallery's picture comes back.
        screen.findViewById(R.id.play_pager_more).performClick();
        // Device.clickShown is given the on-screen text, taken from the same string resources the
        // menu uses.
        Device.clickShown(screen.getString(R.string.dlg_manage_artwork));
        Device.clickShown(screen.getString(R.string.album_from_gallery));
        // The screen asks for a picture with startActivityForResult; Robolectric records the
        // request so the test can answer in the gallery's place.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File cover = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cover.png");
        cover.getParentFile().mkdirs();
        // The picture must exist on storage before the result is delivered, because the result
        // carries only its file URI.
        Files.copy(new File(getClass().getResource("/covers/days-front.png").toURI()).toPath(), cover.toPath());
        // The result is delivered against the recorded intent, so it reaches the request that
        // started it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));

        String song = songs.get(0).getPath();
        // The artwork is stored after the result comes back, so the library row is polled until
        // its artwork path equals the picture's path.
        Device.runUntil(() -> cover.getPath().equals(MediaLibrary.queryItemByPath(song).getArtwork()));
        assertEquals(cover.getPath(), MediaLibrary.queryItemByPath(song).getArtwork());
        assertTrue("the picture stays in the gallery", cover.exists());
    }
}
