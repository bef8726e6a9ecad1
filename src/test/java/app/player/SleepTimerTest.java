package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.SleepSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.video.dialog.SleepTimerDialog;
import testutil.Device;
import testutil.VideoScreens;

/** Job 23: the sleep timer of the video player. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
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
    public void aOneMinuteTimerFromThePlayersMenuStopsPlaybackWhenTheMinuteHasPassed() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "hills");
        VideoPlayActivity player = playerScreen.get();

        openMenu(player);
        player.findViewById(R.id.play_setting_sleep_timer).performClick();
        Device.runUntil(() -> Device.findFragment(player, SleepTimerDialog.class) != null);
        SleepTimerDialog dialog = Device.findFragment(player, SleepTimerDialog.class);
        assertNotNull("the sleep timer dialog shows", dialog);
        ((SleepSeekBar) dialog.getView().findViewById(R.id.seek_bar)).setProgress(1);
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the timer counts down", 0, SleepTimer.getInstance().getState());
        assertEquals(1, SleepTimer.getInstance().getSleepMinutes());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue("still playing after half a minute", PlayerController.getInstance().isPlaying2());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Device.runUntil(() -> !PlayerController.getInstance().isPlaying2());

        assertFalse("playback stops", PlayerController.getInstance().isPlaying2());
        assertEquals(2, SleepTimer.getInstance().getState());
    }

    /** Opens the player's menu with the overlay's settings button (the first tap shows the controls). */
    private static void openMenu(VideoPlayActivity player) {
        View settings = player.findViewById(R.id.video_overlay_setting);
        settings.performClick();
        settings.performClick();
        Device.runUntil(() -> player.findViewById(R.id.play_setting_sleep_timer) != null);
    }
}
