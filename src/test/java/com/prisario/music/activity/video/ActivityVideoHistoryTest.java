/*
 * Robolectric test of the recently played screen. It adds two videos, scans them, opens their
 * folder and taps "beach", which starts the player. It waits until playback runs, then pauses,
 * stops and destroys the player. Finally it opens ActivityVideoHistory and expects "beach" under
 * today's heading, with the unplayed "hills" absent.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import app.player.PlayerController;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;
import ui.video.RecentVideoListFragment;

/** Job 7: the recently played screen, as the "more" page's history strip opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoHistoryTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void aPlayedVideoIsListed() {
        File beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        // Gives the shadow player a 60000 ms duration and no preparation delay for beach's file,
        // so it can be prepared and played; hills is never played and needs no entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beach.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaScanner.getInstance().scan(false);

        // Play "beach" by tapping it in its folder, then leave the player.
        MediaSet trips = MediaLibrary.queryMediaSets(1, -6, true).get(0);
        Activity host = Robolectric.setupActivity(Activity.class);
        FolderVideoActivity.start(host, trips);
        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        RecyclerView videos = folder.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(videos).contains("beach"));
        Device.rowOf(videos, "beach").performClick();
        Device.runUntil(() -> Device.nextStarted(folder) != null);
        Intent play = shadowOf(folder).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        // Waits for playback to start, so the play is recorded before the player is torn down.
        Device.runUntil(() -> PlayerController.getInstance().isPlaying2());
        assertTrue("the video plays", PlayerController.getInstance().isPlaying2());
        // Runs the player through pause, stop and destroy, as leaving the screen would.
        player.pause().stop().destroy();

        AndroidUtil.start(host, ActivityVideoHistory.class);
        ActivityVideoHistory history = Robolectric.buildActivity(ActivityVideoHistory.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        // The history list fills asynchronously, so the test waits for the fragment and for
        // "beach" in its rows.
        Device.runUntil(() -> Device.findFragment(history, RecentVideoListFragment.class) != null
                && Device.texts(recent(history)).contains("beach"));
        List<String> shown = Device.texts(recent(history));
        assertTrue(shown.toString(), shown.contains("beach"));
        assertTrue(shown.toString(), shown.contains(history.getString(R.string.today)));
        assertFalse("an unplayed video is not listed", shown.contains("hills"));
    }

    private static RecyclerView recent(ActivityVideoHistory history) {
        // Expects the fragment and its view to exist; it is only called after the wait has
        // confirmed them.
        return Device.findFragment(history, RecentVideoListFragment.class).getView().findViewById(R.id.recyclerview);
    }
}
