/*
 * Checks that the settings screen's hide-from-list row opens ManagerScanListActivity, that a
 * folder's toggle there takes that folder's videos out of the library query, and that a second tap
 * brings them back. The library is filled by a real scan of two videos in two folders before any
 * screen starts. Each toggle is found through the folder name its row shows. The toggle's label
 * switching between hide and show is what the test waits on before videoTitles queries the
 * library.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.drawable.MediaSetUtil;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ManagerScanListActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void hidingAFolderTakesItsVideosOffTheListAndShowingBringsThemBack() {
        // Taken before the videos are added, so the later wait measures from the start of the
        // test.
        long started = System.currentTimeMillis();
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Work/meeting.mp4", "meeting", 30000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);

        // Settings, then its "hide from list" row.
        Activity host = Robolectric.setupActivity(Activity.class);
        // The settings screen is built from the intent a plain host activity starts, as a real tap
        // on its entry would.
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Lets at least 500 ms of clock time pass since the test began before the row is tapped.
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.layout_settings_hide_from_list).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(ManagerScanListActivity.class.getName(), open.getComponent().getClassName());

        ManagerScanListActivity screen = Robolectric.buildActivity(ManagerScanListActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains("Trips"));
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains("Work"));

        String hide = screen.getString(R.string.list_hide);
        String show = screen.getString(R.string.list_show);
        toggleOf(list, "Trips").performClick();
        // Waiting on the label keeps videoTitles from reading the library before the hide has been
        // applied.
        Device.runUntil(() -> show.contentEquals(((android.widget.TextView) toggleOf(list, "Trips")).getText()));
        assertEquals(show, ((android.widget.TextView) toggleOf(list, "Trips")).getText().toString());
        assertEquals(List.of("meeting"), videoTitles());

        toggleOf(list, "Trips").performClick();
        Device.runUntil(() -> hide.contentEquals(((android.widget.TextView) toggleOf(list, "Trips")).getText()));
        assertEquals(hide, ((android.widget.TextView) toggleOf(list, "Trips")).getText().toString());
        List<String> titles = videoTitles();
        // Checked with contains, so the order of the two titles after showing again is not tested.
        assertTrue(titles.toString(), titles.contains("beach") && titles.contains("meeting"));
    }

    /** The titles of the main video list (all videos). */
    private static List<String> videoTitles() {
        List<String> titles = new ArrayList<>();
        // The test treats this query as the full video list, so hiding must be applied inside
        // MediaLibrary and not only in a screen.
        for (MediaItem item : MediaLibrary.queryItems(1, MediaSetUtil.createSongsSet(RuntimeEnvironment.getApplication(), -1), true)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** The hide/show toggle of the row that shows the folder name. */
    private static View toggleOf(RecyclerView list, String folder) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (Device.texts(row).contains(folder)) {
                return row.findViewById(R.id.hide);
            }
        }
        // Throws with every text in the list instead of returning null, so a missing folder fails
        // with what was shown rather than with a NullPointerException.
        throw new AssertionError(folder + " is not listed: " + Device.texts(list));
    }
}
