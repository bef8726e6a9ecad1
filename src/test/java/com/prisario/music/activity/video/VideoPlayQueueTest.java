/*
 * Robolectric tests cover playback from the main screen's list. Each test plays "beach" through
 * VideoScreens.play, which leaves the player screen in a field that tearDown releases. The first
 * test reads two MediaLibrary sets after playback starts. The others tap the overlay's next and
 * queue buttons and follow the change through the PlayerController singleton and the overlay's
 * views. queueRow finds a row in the queue panel by its text, and paths turns query results into
 * path lists for comparison.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.SeekBar2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.player.PlayerController;
import data.MediaLibrary;
import testutil.Device;
import testutil.VideoScreens;

/**
 * Playing through the list a video was tapped in: the saved queue, recently played, next and the
 * player's queue panel.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayQueueTest {
    /**
     * Built by VideoScreens.play in every test and destroyed in tearDown, so playback does not
     * carry into the next test.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() {
        // VideoScreens.setUp is used in place of the Device.setUp of the other classes; tearDown
        // still calls Device.clear.
        VideoScreens.setUp();
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            playerScreen.pause().stop().destroy();
        }
        Device.clear();
    }

    @Test
    public void theListBecomesTheSavedQueueAndThePlayedVideoComesFirstInRecentlyPlayed() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        String beach = VideoScreens.beach.getPath();

        // The start of playback is written for the recently played list; the saved play queue
        // (read by the queue screens) stays the list the video was played from.
        Device.runUntil(() -> paths(MediaLibrary.queryItems(1, new MediaSet(-2), false)).contains(beach));
        // Index 0 must be beach, the video just played.
        assertEquals(beach, MediaLibrary.queryItems(1, new MediaSet(-2), false).get(0).getPath());
        // Only size and membership are checked, so the queue order of beach and hills is not
        // tested.
        List<String> queue = paths(MediaLibrary.queryItems(1, new MediaSet(-9), false));
        assertEquals(queue.toString(), 2, queue.size());
        assertTrue(queue.contains(beach));
        assertTrue(queue.contains(VideoScreens.hills.getPath()));
    }

    @Test
    public void nextButtonPlaysTheOtherVideoAndTheControlsShowIt() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        View next = player.findViewById(R.id.video_overlay_next);
        // The first tap only reveals the controls, so it does not count as a press of next.
        next.performClick(); // shows the controls
        // Next is guarded against quick taps: the tap on the list was the last guarded one.
        long tapped = System.currentTimeMillis();
        // The timestamp is wall-clock time, and the wait ends once more than 1100 ms have passed
        // since it was taken.
        Device.runUntil(() -> System.currentTimeMillis() - tapped > 1100);

        next.performClick();
        TextView title = player.findViewById(R.id.video_overlay_title);
        // The title view updates only after the next video is prepared, so the wait needs the
        // item, the playing state and the overlay text together.
        Device.runUntil(() -> "hills".equals(PlayerController.getInstance().getCurrentItem().getTitle())
                && PlayerController.getInstance().isPlaying2() && "hills".equals(title.getText().toString()));
        assertEquals("hills", PlayerController.getInstance().getCurrentItem().getTitle());
        // The controls follow the prepared video: its title and length.
        assertEquals("hills", title.getText().toString());
        // The seek bar's max must be 90000, the length hills is expected to have, which shows that
        // the controls were refreshed for the new video.
        assertEquals(90000, ((SeekBar2) player.findViewById(R.id.video_overlay_seek)).getMax());
    }

    @Test
    public void queueButtonListsTheVideosAndATapPlaysOneAndClosesThePanel() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        View queue = player.findViewById(R.id.video_overlay_queue);
        queue.performClick(); // shows the controls
        queue.performClick();
        Device.runUntil(() -> queueRow(player, "hills") != null);

        RecyclerView list = player.findViewById(R.id.queue_overlay_recycler);
        assertNotNull("the queue panel shows", list);
        assertTrue(list.isShown());
        // The adapter count covers every queue item, while queueRow only searches rows that are
        // attached as children.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(queueRow(player, "beach"));

        queueRow(player, "hills").performClick();
        Device.runUntil(() -> "hills".equals(PlayerController.getInstance().getCurrentItem().getTitle())
                && PlayerController.getInstance().isPlaying2());
        assertEquals("hills", PlayerController.getInstance().getCurrentItem().getTitle());
        // Null means the panel was removed from the view tree, not merely hidden.
        assertNull("the panel closed", player.findViewById(R.id.queue_overlay_recycler));
    }

    /** The row of the queue panel that shows the title, or null. */
    private static View queueRow(VideoPlayActivity player, String title) {
        RecyclerView list = player.findViewById(R.id.queue_overlay_recycler);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Keeps the order of the items, one path each; an empty input gives an empty list.
     */
    private static List<String> paths(List<MediaItem> items) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }
}
