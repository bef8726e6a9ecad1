/*
 * Tests how the audio controller moves through its queue and which settings come back once
 * playback begins. setUp adds three 2-second songs and registers each path with Robolectric's
 * media player shadow. It also records every shadow player created, so a test can see when the
 * controller builds a new player and what source that player gets. The first test plays the three
 * songs in loop, repeat-one and shuffle mode. The second turns on shake and the desktop lyric,
 * plays, builds the play service and sends an accelerometer event. tearDown stops playback, and
 * only when a service was built does it destroy it and switch the floating window and shake off.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.player.common.AppSettings;
import app.player.common.PermissionUtil;
import data.MediaLibrary;
import floatwindow.FloatWindowManager;
import media.MediaScanner;
import mode.PlayModeIcons;
import player.ShakeController;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    /**
     * The queue follows this order, and paths holds the matching files at the same indexes.
     */
    private static final String[] TITLES = {"Alpha", "Beta", "Gamma"};
    /**
     * The shadow of every media player created during a test, oldest first, filled by the listener
     * set in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    /**
     * Only the shake test builds this; otherwise it stays null, which tearDown checks.
     */
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        for (String title : TITLES) {
            // The 2000 ms length lets a song end within the test, which the repeat-one step waits
            // for.
            File song = Device.addSong("Music/" + title + ".mp3", title, "Ann", "Days", 2000);
            paths.add(song.getPath());
            // The platform player under Robolectric plays only sources it was told about.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        Device.installMediaStore();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        // New players are appended in creation order, so the last entry belongs to the song
        // started most recently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
            // The floating window and shake controls are shared through getInstance, so they are
            // switched off here before the next test.
            FloatWindowManager.getInstance().setShown(false);
            ShakeController.getInstance().setEnabled(false);
        }
        AudioController.getInstance().stopPlayback();
        Device.clear();
    }

    private static String current() {
        return AudioController.getInstance().getCurrentItem().getTitle();
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        MediaScanner.getInstance().scan(false);
        List<MediaItem> queue = new ArrayList<>();
        for (String title : TITLES) {
            // The outer loop over TITLES sets the queue order whatever order the library returns.
            // A second item with the same title would also be added, which the size check catches.
            for (MediaItem item : MediaLibrary.queryItems(0, new MediaSet(-1), true)) {
                if (title.equals(item.getTitle())) {
                    queue.add(item);
                }
            }
        }
        assertEquals(3, queue.size());
        AudioController controller = AudioController.getInstance();
        controller.playListAt(queue, 0);
        Device.runUntil(controller::isPlaying);
        assertEquals("Alpha", current());

        // A new list repeats all: both directions wrap around.
        assertEquals(PlayModeIcons.LOOP, controller.getAudioMode());
        controller.playPrevious();
        // Starting at the first of three songs, previous wraps from index 0 to 2, and next then
        // wraps from 2 back to 0.
        assertEquals("Gamma", current());
        controller.playNext();
        assertEquals("Alpha", current());

        // Repeat one: the song that ends starts again.
        controller.setAudioMode(PlayModeIcons.SINGLE);
        Device.runUntil(controller::isPlaying);
        // Counts the players before the song ends, so a higher count later shows that a new player
        // was made.
        int started = players.size();
        // The new player is built on the player's thread: wait until it has its source.
        Device.runUntil(() -> players.size() > started && controller.isPlaying()
                && players.get(players.size() - 1).getDataSource() != null);
        assertTrue("the ended song was started again", players.size() > started);
        assertEquals("Alpha", current());
        // The newest player's source is Alpha's file, at index 0 in paths, so the same song
        // restarted instead of moving on.
        assertEquals(DataSource.toDataSource(paths.get(0)), players.get(players.size() - 1).getDataSource());

        // Shuffle: each round of next visits every song once; previous goes back.
        controller.setAudioMode(PlayModeIcons.SHUFFLE);
        List<String> order = new ArrayList<>();
        order.add(current());
        // Six nexts after the starting song give seven titles, order[0] to order[6].
        for (int i = 0; i < 6; i++) {
            controller.playNext();
            order.add(current());
        }
        for (int round = 0; round < 3; round++) {
            // The windows start at 0, 2 and 4 and overlap by one: order[0..2], order[2..4] and
            // order[4..6]. Each window must hold three different titles.
            Set<String> visited = new HashSet<>(order.subList(round * 2, round * 2 + 3));
            assertEquals(order.toString(), 3, visited.size());
        }
        controller.playPrevious();
        // Previous after six nexts returns to order[5], the song before the current order[6].
        assertEquals(order.toString(), order.get(5), current());
    }

    /**
     * Shake to change song and the desktop lyric, switched on in the settings before the app was
     * closed, are on again once the music plays.
     */
    @Test
    public void shakeAndTheDesktopLyricAreBackOnAfterARestart() {
        // Both settings are stored before anything plays, as the state a previous run would have
        // left.
        AppSettings.getInstance().putBoolean2("shake_change_music", true);
        AppSettings.getInstance().putBoolean2("show_desk_lrc", true);
        Application app = RuntimeEnvironment.getApplication();
        // Overlay permission and an accelerometer are provided so that the desktop lyric window
        // and the shake listener have what they need.
        ShadowSettings.setCanDrawOverlays(true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (String title : new String[]{"Long one", "Long two"}) {
            // Songs of 200000 ms do not end during the test, so the only change of song is the one
            // the shake causes.
            File song = Device.addSong("Music/" + title + ".mp3", title, "Ann", "Days", 200000);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        MediaScanner.getInstance().scan(false);
        List<MediaItem> queue = new ArrayList<>();
        for (MediaItem item : MediaLibrary.queryItems(0, new MediaSet(-1), true)) {
            // Only these two songs are queued, leaving out the three short songs from setUp. The
            // test expects Long one first and Long two next.
            if (item.getTitle().startsWith("Long")) {
                queue.add(item);
            }
        }
        // A shake counts a second after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Playing starts the play service.
        AudioController.getInstance().playListAt(queue, 0);
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        // Building the service runs its create step, and the desktop lyric check follows right
        // after.
        service = Robolectric.buildService(MusicPlayService.class).create();
        // These are the views added to the window manager, and the desktop lyric must be among
        // them as a LyricView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        assertTrue("the desktop lyric shows", windows.stream().anyMatch(view -> view instanceof LyricView));

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A single reading of 30 on the x axis and zero elsewhere goes to every registered
        // listener, and the assertion expects it to count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 0f}).build());
        assertEquals("a shake plays the next song", "Long two", current());
    }
}
