/*
 * Tests the sleep timer from three angles. The first test sets a one-minute timer in the video
 * player's menu and advances the main looper past the minute. The second picks rows on the music
 * sleep screen and runs the music play service with the sleep intent that screen sent. The third
 * starts the timer twice and counts end events. The tests read SleepTimer's state as 0 while it
 * counts down and 2 once it has ended.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.view.SleepSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.video.dialog.SleepTimerDialog;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;
import testutil.VideoScreens;

/** Job 23: the sleep timer of the video player, and the music player's from the music settings. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    /**
     * Only the video test sets this, and tearDown closes it when it is non-null.
     */
    private ActivityController<VideoPlayActivity> playerScreen;
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() {
        VideoScreens.setUp();
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            // Takes the activity down through its lifecycle in order: pause, then stop, then
            // destroy.
            playerScreen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // The controller is shared through getInstance, so its queue is emptied for the next test.
        AudioController.getInstance().clearQueue();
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
        // Runs the work queued by the OK click so the timer has started before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the timer counts down", 0, SleepTimer.getInstance().getState());
        assertEquals(1, SleepTimer.getInstance().getSleepMinutes());

        // 30 s plus 31 s makes 61 s, just past the minute, while 30 s alone must leave playback
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue("still playing after half a minute", PlayerController.getInstance().isPlaying2());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Device.runUntil(() -> !PlayerController.getInstance().isPlaying2());

        assertFalse("playback stops", PlayerController.getInstance().isPlaying2());
        assertEquals(2, SleepTimer.getInstance().getState());
    }

    @Test
    public void theMusicSleepTimerPausesTheMusicAndCanStopItAfterTheSong() {
        Application app = RuntimeEnvironment.getApplication();
        String[] titles = {"Long one", "Long two", "Short one", "Short two"};
        for (int i = 0; i < titles.length; i++) {
            // The first two songs last 1200000 ms (20 minutes), longer than the 10-minute timer.
            // The last two last 2000 ms so that one can end quickly.
            int duration = i < 2 ? 1200000 : 2000;
            File song = Device.addSong("Music/" + i + ".mp3", titles[i], "Ann", "Days", duration);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
        MediaScanner.getInstance().scan(false);
        List<MediaItem> songs = MediaLibrary.queryItems(0, new MediaSet(-1), true);
        AudioController music = AudioController.getInstance();
        // Queues the first two songs, which the test takes to be the long ones. This relies on the
        // query returning songs in the order they were added.
        music.playListAt(songs.subList(0, 2), 0);
        Device.runUntil(music::isPlaying);
        ActivitySleep screen = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        ListView rows = screen.findViewById(R.id.sleep_list);

        // 10 minutes: the play service pauses the music when they are up.
        shadowOf(rows).performItemClick(1);
        Intent sleep = null;
        // Drains every started-service intent and keeps the last one whose action is
        // "opraton_action_sleep". Robolectric only records the start, so the service is built from
        // that intent below.
        for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
            sleep = "opraton_action_sleep".equals(start.getAction()) ? start : sleep;
        }
        // Creates the service, then delivers the intent with flags 0 and start id 1.
        service = Robolectric.buildService(MusicPlayService.class, sleep).create().startCommand(0, 1);
        // 9 minutes and then 61 s more: the pause must come after the 10th minute and not before
        // the 9th.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue("still playing after 9 minutes", music.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Device.runUntil(() -> !music.isPlaying());
        assertFalse("paused after 10 minutes", music.isPlaying());

        // After the current song: it plays to its end and the next one does not start.
        music.playListAt(songs.subList(2, 4), 0);
        Device.runUntil(music::isPlaying);
        // The last row is the after-this-song choice. The 2-second song ends, and 2 more seconds
        // show that the next song does not start.
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        Device.runUntil(() -> !music.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(music.isPlaying());
        // The current item stays on the song that ended, and the timer reports state 2.
        assertEquals("Short one", music.getCurrentItem().getTitle());
        assertEquals(2, SleepTimer.getInstance().getState());
    }

    @Test
    public void settingTheTimerAgainEndsItOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        List<Long> ends = new ArrayList<>();
        // Records the remaining value each time the listener hears state 2.
        SleepTimer.Listener listener = (state, remaining) -> {
            if (state == 2) {
                ends.add(remaining);
            }
        };
        SleepTimer timer = SleepTimer.getInstance();
        timer.addListener(listener);
        try {
            // After starting with 5 minutes and then 1 minute, exactly one end event must arrive
            // within 62 s.
            timer.start(app, 5);
            timer.start(app, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
            assertEquals("the time is up once", 1, ends.size());
        } finally {
            // The timer is shared through getInstance, so the listener is removed even when the
            // assertion fails.
            timer.removeListener(listener);
        }
    }

    /** Opens the player's menu with the overlay's settings button (the first tap shows the controls). */
    private static void openMenu(VideoPlayActivity player) {
        // Takes two clicks, the second of which opens the menu. The wait ends once the sleep timer
        // item exists.
        View settings = player.findViewById(R.id.video_overlay_setting);
        settings.performClick();
        settings.performClick();
        Device.runUntil(() -> player.findViewById(R.id.play_setting_sleep_timer) != null);
    }
}
