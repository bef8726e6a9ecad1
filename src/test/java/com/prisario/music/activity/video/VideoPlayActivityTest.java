/*
 * Plays videos under Robolectric, reached the way a user reaches them. setUp places two videos on
 * the device and grants the app's permissions. It registers their durations with ShadowMediaPlayer
 * and records the shadow of each platform player created. Through openFromVideoList or
 * VideoScreens, the tests open the player from the main list and check play and pause, the rotate
 * cycle, replay after leaving, the last-played row and Back during first-run help. tearDown shuts
 * down any player screen stored in playerScreen.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.player.PlayerController;
import app.player.menu.VideoHelpStepOneFragment;
import app.player.common.PermissionUtil;
import testutil.Device;
import testutil.VideoScreens;
import ui.video.VideoListFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * Kept so the test can compare the controller's current path with the file that was added.
     */
    private File beach;
    /**
     * Set by the create listener, so it always refers to the most recently created platform
     * player.
     */
    private ShadowMediaPlayer lastPlayer;
    /**
     * Only screens stored here are torn down in tearDown. Tests that open a screen in a local
     * controller close it themselves.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() {
        Device.setUp();
        beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        File hills = Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        // Permissions are granted before any screen starts, so the app's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        // The platform player under Robolectric plays only sources it was told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beach.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Durations are 60000 and 90000 milliseconds, matching the lengths given to
        // Device.addVideo.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hills.getPath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
        // The listener runs for every platform player the app creates. playerState reads the last
        // one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
    }

    @After
    public void tearDown() {
        // Leaving the player releases it, so no later test finds a video playing.
        if (playerScreen != null) {
            // Pause, stop and destroy run in lifecycle order, as when the user leaves the screen.
            playerScreen.pause().stop().destroy();
        }
        Device.clear();
    }

    /**
     * Starts the app from its launcher, taps the video in the main screen's video list and starts
     * the screen that the tap opened.
     */
    private VideoPlayActivity openFromVideoList(String title) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent first opens the welcome screen. The test waits until it starts
        // another screen, which becomes the main screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().get();
        // The list fills asynchronously, so the test waits for the titled row before tapping it.
        Device.runUntil(() -> VideoScreens.videoRow(main, title) != null);
        View item = VideoScreens.videoRow(main, title);
        assertNotNull(title + " is listed", item);
        item.performClick();
        Device.runUntil(() -> Device.nextStarted(main) != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("tapping a video opens a screen", next);
        // The tap must open the player screen itself, not another screen.
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        // The controller is stored so tearDown releases this player.
        playerScreen = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        // The method returns only once playback has actually begun, so callers may assert that it
        // is playing.
        Device.runUntil(() -> PlayerController.getInstance().isPlaying2());
        return playerScreen.get();
    }

    @Test
    public void tappingAVideoInTheListPlaysItAndThePlayButtonPauses() {
        VideoPlayActivity player = openFromVideoList("beach");

        assertTrue("the video plays", PlayerController.getInstance().isPlaying2());
        assertEquals(beach.getPath(), PlayerController.getInstance().getCurrentItem().getPath());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals("beach", ((TextView) player.findViewById(R.id.video_overlay_title)).getText().toString());

        View play = player.findViewById(R.id.video_overlay_play);
        // The overlay starts hidden: the first tap only shows the controls.
        play.performClick();
        // Idling the main looper runs the tasks the click posted. The test can then check that the
        // first tap did not pause.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(PlayerController.getInstance().isPlaying2());
        play.performClick();
        Device.runUntil(() -> !PlayerController.getInstance().isPlaying2());
        assertFalse("the play button pauses", PlayerController.getInstance().isPlaying2());
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        // The play button's selected state shows playing, so after the pause it must be
        // unselected.
        assertFalse("the button shows the paused state", play.isSelected());
    }

    @Test
    public void rotateButtonCyclesLandscapePortraitAndAuto() {
        VideoPlayActivity player = openFromVideoList("beach");
        View rotate = player.findViewById(R.id.video_overlay_rotate);
        // With the overlay hidden, this first tap only reveals the controls and does not change
        // orientation.
        rotate.performClick(); // shows the controls

        rotate.performClick();
        // Each later tap moves one step through the cycle: sensor landscape, then sensor portrait,
        // then full sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        // The phone turns: the player keeps its screen and the video goes on.
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame shows that the configuration change reached the existing activity instead of
        // recreating it.
        playerScreen.configurationChange(landscape);
        assertSame(player, playerScreen.get());
        assertTrue(PlayerController.getInstance().isPlaying2());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, player.getRequestedOrientation());
    }

    @Test
    public void leavingThePlayerAndTappingTheSameVideoAgainPlaysIt() {
        MainActivity main = VideoScreens.openMain();
        ActivityController<VideoPlayActivity> first = VideoScreens.play(main, "beach");
        // As on a device, the video is drawn on the screen's surface.
        TextureView texture = first.get().findViewById(R.id.texture);
        // The surface becomes available as on a device, with a 1280 by 720 size, before the screen
        // is torn down.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        first.pause().stop().destroy();
        Device.runUntil(() -> !PlayerController.getInstance().isPlaying2());
        assertFalse("leaving stops the video", PlayerController.getInstance().isPlaying2());
        // The list ignores a tap within a second of the last one.
        long left = System.currentTimeMillis();
        // The test waits just over a second, 1100 ms, so the second tap is not ignored.
        Device.runUntil(() -> System.currentTimeMillis() - left > 1100);

        // This screen is stored in playerScreen so tearDown releases it. The first screen was
        // destroyed above.
        playerScreen = VideoScreens.play(main, "beach");
        assertTrue("the video plays again", PlayerController.getInstance().isPlaying2());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }

    @Test
    public void theListHeadsWithTheLastPlayedVideoWhichATapPlays() {
        MainActivity main = VideoScreens.openMain();
        ActivityController<VideoPlayActivity> first = VideoScreens.play(main, "hills");
        TextureView texture = first.get().findViewById(R.id.texture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        first.pause().stop().destroy();
        // After leaving, the list must both stop playback and show a last-played row. The test
        // waits for both.
        Device.runUntil(() -> !PlayerController.getInstance().isPlaying2() && lastPlayedRow(main) != null);
        View row = lastPlayedRow(main);
        assertNotNull("the list shows the last played video", row);
        assertTrue(Device.texts(row).toString(), Device.texts(row).contains("hills"));
        assertFalse(PlayerController.getInstance().isPlaying2());

        // Tapping the last-played row must open the player for that video, which is "hills" and
        // not the first item in the list.
        row.performClick();
        Device.runUntil(() -> Device.nextStarted(main) != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        playerScreen = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        Device.runUntil(() -> PlayerController.getInstance().isPlaying2());
        assertEquals("hills", PlayerController.getInstance().getCurrentItem().getTitle());
    }

    @Test
    public void backClosesTheFirstRunHelpBeforeThePlayer() {
        VideoPlayActivity player = openFromVideoList("beach");
        // On a first run the player shows the first help step as its controller fragment.
        assertTrue("the first run shows the help", player.findControllerFragment() instanceof VideoHelpStepOneFragment);

        player.onBackPressed();
        // Idling lets the fragment removal that Back started complete before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("Back closes the help", player.findControllerFragment());
        // Back removes only the help, so the activity must not be finishing.
        assertFalse("the player stays", player.isFinishing());
    }

    /** The state of the platform player that was created last. */
    private ShadowMediaPlayer.State playerState() {
        // Valid only after a player has been created; until then lastPlayer is null.
        return lastPlayer.getState();
    }

    /** The last-played row heading the main screen's video list, or null. */
    private static View lastPlayedRow(MainActivity main) {
        // Scans only attached rows, looking for one that contains the last-played root view.
        RecyclerView recycler = Device.findFragment(main, VideoListFragment.class).getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (recycler.getChildAt(i).findViewById(R.id.last_played_item_root) != null) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }
}
