/*
 * Deletes a video through the video editor, end to end under Robolectric. Two videos are placed on
 * the simulated device and scanned into the library. The editor is opened from the intent a plain
 * host activity starts, one row is ticked, and the delete is confirmed. The test then checks that
 * the disk, the library query and the on-screen list agree. Device.setUp and Device.clear bracket
 * each test.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.dialog.DeleteDialog;
import app.drawable.MediaSetUtil;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void deletingASelectedVideoRemovesItsFileFromTheLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        File beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        // The media store is installed only after both files exist, so the scan that follows can
        // find both. The count of two confirms that precondition before any editing starts.
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);
        assertEquals(2, videos().size());

        // As the main list's menu opens the editor: the set of all videos.
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        // launch only asks the host to start an activity. The test takes the recorded intent back
        // from the shadow and builds the editor from it, so the editor reads exactly the extras
        // launch wrote.
        VideoEditActivity.launch(host, MediaSetUtil.createSongsSet(host, -1));
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().visible().get();
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        // Rows appear asynchronously. Clicking before "beach" is listed would find no row to tick.
        Device.runUntil(() -> Device.texts(list).contains("beach"));

        Device.rowOf(list, "beach").performClick();
        // The delete button acts on the rows ticked so far, which here is only "beach".
        edit.findViewById(R.id.iv_delete).performClick();
        Device.runUntil(() -> Device.findFragment(edit, DeleteDialog.class) != null);
        DeleteDialog confirm = Device.findFragment(edit, DeleteDialog.class);
        assertNotNull("the delete asks for confirmation", confirm);
        confirm.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The deletion completes asynchronously, so the test waits for the library count to drop
        // from 2 to 1 before checking the file.
        Device.runUntil(() -> videos().size() == 1);

        assertFalse("the file is deleted", beach.exists());
        List<MediaItem> left = videos();
        assertEquals(1, left.size());
        assertEquals("hills", left.get(0).getTitle());
        // The list refreshes separately from the library, so the test waits again before reading
        // its texts.
        Device.runUntil(() -> !Device.texts(list).contains("beach"));
        assertFalse(Device.texts(list).contains("beach"));
        assertTrue(Device.texts(list).contains("hills"));
    }

    /**
     * Queries the same all-videos set that opened the editor, so its size matches what the editor
     * lists.
     */
    private static List<MediaItem> videos() {
        return MediaLibrary.queryItems(1, MediaSetUtil.createSongsSet(RuntimeEnvironment.getApplication(), -1), true);
    }
}
