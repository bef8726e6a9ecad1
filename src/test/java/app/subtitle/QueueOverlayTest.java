package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.player.PlayerController;
import testutil.Device;
import testutil.VideoScreens;

/** The video player's queue panel, opened with the overlay's queue button. */
@RunWith(RobolectricTestRunner.class)
public class QueueOverlayTest {
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() {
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
    public void queueButtonListsTheVideosAndATapPlaysOneAndClosesThePanel() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        View queue = player.findViewById(R.id.video_overlay_queue);
        queue.performClick(); // shows the controls
        queue.performClick();
        Device.runUntil(() -> row(player, "hills") != null);

        RecyclerView list = player.findViewById(R.id.queue_overlay_recycler);
        assertNotNull("the queue panel shows", list);
        assertTrue(list.isShown());
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(row(player, "beach"));

        row(player, "hills").performClick();
        Device.runUntil(() -> "hills".equals(PlayerController.getInstance().getCurrentItem().getTitle())
                && PlayerController.getInstance().isPlaying2());
        assertEquals("hills", PlayerController.getInstance().getCurrentItem().getTitle());
        assertNull("the panel closed", player.findViewById(R.id.queue_overlay_recycler));
    }

    /** The row of the queue panel that shows the title, or null. */
    private static View row(VideoPlayActivity player, String title) {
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
}
