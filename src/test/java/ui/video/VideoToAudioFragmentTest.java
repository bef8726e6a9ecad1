/*
 * Checks that "play as audio" from a video row's menu plays that video without opening the player
 * screen, and that the main screen's mini control bar follows and controls it. The test opens the
 * main screen, picks the entry from the hills row's menu, then checks the player, the bar's title
 * and its play/pause control.
 */
package ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.PlayerController;
import player2.PlayerManager;
import testutil.Device;
import testutil.VideoScreens;

/** Job 11: a video played as audio from its menu, with the main screen's mini control bar. */
@RunWith(RobolectricTestRunner.class)
public class VideoToAudioFragmentTest {

    @Before
    public void setUp() {
        VideoScreens.setUp();
    }

    @After
    public void tearDown() {
        // The player controller is a shared singleton, so it is paused here to keep playback out
        // of the next test; clearing the device empties its static media lists, so the next setUp
        // lists beach with id 1 again.
        PlayerController.getInstance().pause2();
        Device.clear();
    }

    @Test
    public void playAsAudioKeepsTheVideoPlayingHiddenAndTheBarPausesIt() {
        MainActivity main = VideoScreens.openMain();
        // This button opens the row's popup menu; clickShown then searches the newest shown window
        // for the entry's text.
        VideoScreens.videoRow(main, "hills").findViewById(R.id.image_more).performClick();
        Device.clickShown(main.getString(R.string.play_as_audio));
        // Playback starts on other threads, so the test lets them and the main looper run, for at
        // most 10 s, before asserting.
        Device.runUntil(() -> PlayerController.getInstance().isPlaying2());

        assertTrue("the video plays", PlayerController.getInstance().isPlaying2());
        assertEquals(VideoScreens.hills.getPath(), PlayerController.getInstance().getCurrentItem().getPath());
        assertEquals("on the hidden surface", 3, PlayerManager.getInstance().getListener().getState());
        assertNull("no player screen opens", Device.nextStarted(main));
        View bar = main.findViewById(R.id.video_controller_container);
        assertEquals("the mini control bar shows", View.VISIBLE, bar.getVisibility());
        // The bar's title may be set after playback starts, so the test waits for it before
        // comparing.
        Device.runUntil(() -> "hills".contentEquals(((TextView) bar.findViewById(R.id.video_to_audio_title)).getText()));
        assertEquals("hills", ((TextView) bar.findViewById(R.id.video_to_audio_title)).getText().toString());
        View playPause = bar.findViewById(R.id.video_to_audio_play_pause);
        Device.runUntil(playPause::isSelected);
        assertTrue("the bar shows the playing state", playPause.isSelected());

        playPause.performClick();
        // The player and the bar may each change later than the click, so the test waits until
        // both show the paused state.
        Device.runUntil(() -> !PlayerController.getInstance().isPlaying2() && !playPause.isSelected());
        assertFalse("its play/pause control pauses", PlayerController.getInstance().isPlaying2());
        assertFalse("the bar shows the paused state", playPause.isSelected());
    }
}
