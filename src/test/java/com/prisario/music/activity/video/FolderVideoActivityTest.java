/*
 * Robolectric test of a folder screen. It scans three videos spread over two folders, finds Trips
 * by name, and starts FolderVideoActivity from a host activity. It checks the title and that only
 * the folder's two videos are listed. It then adds a third video, triggers a refresh, and waits
 * for the new row and for the spinner to stop.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.player.common.AppSettings;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class FolderVideoActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void openingAFolderListsItsVideosOnly() {
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.addVideo("Movies/Work/meeting.mp4", "meeting", 30000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);

        // As the folder list loads its folders and opens the tapped one.
        MediaSet trips = null;
        // Keeps the last set named Trips; if none matched, trips would stay null and be passed on
        // as null.
        for (MediaSet folder : MediaLibrary.queryMediaSets(1, -6, true)) {
            if ("Trips".equals(folder.getName())) {
                trips = folder;
            }
        }
        Activity host = Robolectric.setupActivity(Activity.class);
        FolderVideoActivity.start(host, trips);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FolderVideoActivity.class.getName(), intent.getComponent().getClassName());
        FolderVideoActivity screen = Robolectric.buildActivity(FolderVideoActivity.class, intent).setup().visible().get();

        assertEquals("Trips", ((TextView) screen.findViewById(R.id.video_title_text)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains("hills"));
        List<String> shown = Device.texts(list);
        assertTrue(shown.toString(), shown.contains("beach"));
        assertTrue(shown.toString(), shown.contains("hills"));
        // An item count of exactly 2 shows that Work's "meeting" is excluded and that the list has
        // no extra rows.
        assertEquals("only the folder's two videos", 2, list.getAdapter().getItemCount());

        // A video copied into the folder shows after a pull to refresh, which then stops spinning.
        Device.runUntil(() -> !AppSettings.getInstance().isScanning());
        Device.addVideo("Movies/Trips/sunrise.mp4", "sunrise", 30000);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipe_refresh_layout);
        // The spinner is turned on by hand and onRefresh is called directly, standing in for a
        // pull gesture.
        refresh.setRefreshing(true);
        screen.onRefresh();
        // Both the new count of 3 and the stopped spinner are awaited, since the refresh finishes
        // asynchronously.
        Device.runUntil(() -> list.getAdapter().getItemCount() == 3 && !refresh.isRefreshing());
        assertEquals("the new video is listed", 3, list.getAdapter().getItemCount());
        assertFalse("the spinner stops", refresh.isRefreshing());
    }
}
