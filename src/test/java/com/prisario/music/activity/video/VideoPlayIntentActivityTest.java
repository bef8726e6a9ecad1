/*
 * Robolectric tests check that a video/mp4 ACTION_VIEW intent for a local file or a web URL
 * resolves to VideoPlayIntentActivity. That activity starts VideoPlayActivity with its own intent
 * and then finishes. Each test feeds the captured intent to a hand-built player screen and checks,
 * through the PlayerController singleton, that the viewed path is the current item and is playing.
 * Each test registers media info with ShadowMediaPlayer for the data source before anything opens
 * it, so the shadow player can prepare it. The player's controller is kept in a field so tearDown
 * can release it.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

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
import app.player.common.PermissionUtil;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayIntentActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * JUnit makes a new instance for each test, so this starts null in every test. It stays null
     * if a test fails before building the player, which is why tearDown checks it.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @After
    public void tearDown() {
        // Leaving the player releases it, so no later test finds a video playing.
        if (playerScreen != null) {
            playerScreen.pause().stop().destroy();
        }
        Device.clear();
    }

    @Test
    public void aVideoFileViewedFromAnotherAppOpensThePlayerOnIt() {
        File clip = Device.addVideo("Download/clip.mp4", "clip", 30000);
        Device.installMediaStore();
        // ShadowMediaPlayer only prepares a data source that has registered media info. The 30000
        // ms duration matches the length given to addVideo, and the second argument, 0, is the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission PermissionUtil lists, so no screen stops to ask for one.
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());

        // Another app asks the system to view the file; the manifest's filter picks this screen.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4");
        // Resolving with flags 0 uses the intent filters of the manifest that Robolectric loaded.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(VideoPlayIntentActivity.class.getName(), target.activityInfo.name);

        VideoPlayIntentActivity entry = Robolectric.buildActivity(VideoPlayIntentActivity.class, view).setup().get();
        // getNextStartedActivity consumes the intent it returns, so the wait checks through
        // Device.nextStarted before the intent is taken here.
        Device.runUntil(() -> Device.nextStarted(entry) != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the entry screen closes", entry.isFinishing());

        // Robolectric never launches a started activity by itself, so the player is built from the
        // captured intent. It is stored in the field so tearDown destroys it.
        playerScreen = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        Device.runUntil(() -> PlayerController.getInstance().isPlaying2());
        assertEquals(clip.getPath(), PlayerController.getInstance().getCurrentItem().getPath());
        assertTrue("the viewed video plays", PlayerController.getInstance().isPlaying2());
    }

    @Test
    public void aWebLinkViewedFromAnotherAppPlaysTheStream() {
        String url = "https://videos.example/clips/surf.mp4";
        // No file or media store entry exists for a URL; the registered media info is all the
        // shadow player needs to prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Device.installMediaStore();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/mp4");
        assertEquals(VideoPlayIntentActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        VideoPlayIntentActivity entry = Robolectric.buildActivity(VideoPlayIntentActivity.class, view).setup().get();
        Device.runUntil(() -> Device.nextStarted(entry) != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());

        playerScreen = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        Device.runUntil(() -> PlayerController.getInstance().isPlaying2());
        // For a stream, the current item's path is the URL string itself.
        assertEquals(url, PlayerController.getInstance().getCurrentItem().getPath());
        assertTrue("the stream plays", PlayerController.getInstance().isPlaying2());
    }
}
