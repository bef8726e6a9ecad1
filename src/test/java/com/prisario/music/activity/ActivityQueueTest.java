/*
 * Checks that the queue screen lists the songs that are playing. setUp adds three songs, registers
 * each file with the Robolectric media player so it can be played, and grants the app's
 * permissions. The test scans the songs into the library, starts playback of the list at its
 * second song, and opens the queue screen through ActivityQueue.open. It then waits for the rows
 * and checks both the shown titles and the adapter's count.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import app.player.AudioController;
import app.player.common.PermissionUtil;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityQueueTest {

    @Before
    public void setUp() {
        Device.setUp();
        // Each song is added as a file and also registered with ShadowMediaPlayer with a 180000 ms
        // duration, since the Robolectric player plays only sources it was told about.
        for (String title : new String[]{"Alpha", "Beta", "Gamma"}) {
            File song = Device.addSong("Music/" + title + ".mp3", title, "Ann", "Days", 180000);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Device.installMediaStore();
        // The permissions are granted before the test starts the scan and playback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
    }

    @After
    public void tearDown() {
        // Playback goes through a shared controller, so it is stopped before Device.clear to keep
        // it from carrying into later tests.
        AudioController.getInstance().stopPlayback();
        Device.clear();
    }

    @Test
    public void theQueueScreenListsTheQueuedSongs() {
        MediaScanner.getInstance().scan(false);
        List<MediaItem> songs = MediaLibrary.queryItems(0, new MediaSet(-1), true);
        assertEquals(3, songs.size());
        // Playback starts at index 1 but the whole list of three is queued; the test waits until
        // it plays.
        AudioController.getInstance().playListAt(songs, 1);
        Device.runUntil(() -> AudioController.getInstance().isPlaying());

        Activity host = Robolectric.setupActivity(Activity.class);
        // open only starts an intent on the host; the screen is built from that intent.
        ActivityQueue.open(host);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityQueue.class.getName(), open.getComponent().getClassName());
        ActivityQueue screen = Robolectric.buildActivity(ActivityQueue.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits for the last title to be bound before the shown rows are read.
        Device.runUntil(() -> Device.texts(list).contains("Gamma"));
        List<String> shown = Device.texts(list);
        assertTrue(shown.toString(), shown.contains("Alpha") && shown.contains("Beta") && shown.contains("Gamma"));
        // The adapter count checks all three queued songs even if not every row is laid out.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
