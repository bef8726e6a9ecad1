/*
 * Covers the folder picker ScanSettingActivity. Started through its static start method with
 * folders already chosen, it lists storage, opens folders with tick boxes and walks up one level
 * on back. Its start button returns the ticked paths under selectPaths with RESULT_OK. A second
 * test checks that a folder's song count ignores a sibling whose name begins with it. Songs are
 * added with Device.addSong before the media store is installed.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.drawable.MediaSetUtil;
import media.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void startReturnsTheTickedFoldersWithResultOk() {
        File music = Device.addSong("Music/anthem.mp3", "Anthem", "Ann", "Days", 180000).getParentFile();
        File podcasts = Device.addSong("Podcasts/talk.mp3", "Talk", "Bob", "Talks", 600000).getParentFile();
        Device.installMediaStore();

        // A plain host activity is enough to receive the startActivityForResult call.
        Activity host = Robolectric.setupActivity(Activity.class);
        ArrayList<String> chosen = new ArrayList<>();
        // Music is passed in as already chosen, so its box should show ticked.
        chosen.add(music.getPath());
        ScanSettingActivity.start(host, chosen, 7);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code 7 is passed through start and checked on the recorded request.
        assertEquals(7, started.requestCode);
        ScanSettingActivity screen = Robolectric.buildActivity(ScanSettingActivity.class, started.intent).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);

        // The top level lists the storage; opening it lists its folders, the chosen one ticked.
        String storage = screen.getString(R.string.internal_storage);
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains(storage));
        // Opening the storage row lists its folders; the list may refill after the click, so the
        // next line polls for Podcasts.
        Device.rowOf(list, storage).performClick();
        Device.runUntil(() -> Device.texts(list).contains("Podcasts"));
        // isSelected is how the row's checkbox view shows its tick.
        assertTrue(boxOf(list, "Music").isSelected());
        assertFalse(boxOf(list, "Podcasts").isSelected());

        // Untick one, tick the other; back walks up to the storage list instead of leaving.
        boxOf(list, "Music").performClick();
        boxOf(list, "Podcasts").performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        Device.runUntil(() -> Device.texts(list).contains(storage));
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains(storage));

        screen.findViewById(R.id.scan_setting_path_start).performClick();
        // The start button finishes the screen and sets the result at once, so both are read
        // without waiting.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<String> paths = shadowOf(screen).getResultIntent().getStringArrayListExtra("selectPaths");
        // Only Podcasts comes back: Music was unticked, so the result follows the current ticks,
        // not the list passed in.
        assertEquals(List.of(podcasts.getPath()), paths);
    }

    @Test
    public void aFolderCountsItsOwnSongsAndNotThoseOfASiblingWhoseNameItBegins() {
        Device.addSong("Music/anthem.mp3", "Anthem", "Ann", "Days", 180000);
        Device.addSong("Music2/ballad.mp3", "Ballad", "Bob", "Nights", 200000);
        Device.installMediaStore();
        // The scan fills the library that the per-folder counts come from.
        MediaScanner.getInstance().scan(false);

        ScanSettingActivity screen = Robolectric.buildActivity(ScanSettingActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        Device.rowOf(list, screen.getString(R.string.internal_storage)).performClick();
        // The expected text comes from the same formatter the screen uses, so the check does not
        // depend on its wording.
        String oneSong = MediaSetUtil.formatSongCount(1);
        Device.runUntil(() -> Device.texts(list).contains(oneSong));

        // Music2 begins with Music, and each holds one song. A prefix match would give Music both
        // songs, a count of 2, and this check would fail.
        assertTrue(Device.texts(list).toString(), Device.texts(Device.rowOf(list, "Music")).contains(oneSong));
        assertTrue(Device.texts(Device.rowOf(list, "Music2")).contains(oneSong));
    }

    /**
     * The tick box in the row whose text is the given folder name.
     */
    private static View boxOf(RecyclerView list, String folder) {
        return Device.rowOf(list, folder).findViewById(R.id.scan_setting_item_checkbox);
    }
}
