/*
 * A Robolectric test checks that the duplicate-video screen groups matching videos and that
 * deleting with the keep-one filter leaves one video of each group. Three videos are added and
 * scanned: beach and its copy share a length, while hills does not. The test opens
 * ActivityFilterDuplicate from a blank host, applies a filter from the multi-select popup, and
 * confirms the DeleteDialog. It then checks the files on disk, the library's remaining items and
 * the empty state.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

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
import java.util.ArrayList;
import java.util.List;

import app.dialog.DeleteDialog;
import app.drawable.MediaSetUtil;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityFilterDuplicateTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void videosOfTheSameSizeAndLengthAreGroupedAndDeletingKeepsOne() {
        // Taken before any screen opens, so the later wait measures from a point earlier than any
        // tap on the screen.
        long started = System.currentTimeMillis();
        File beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        File copy = Device.addVideo("Download/beach copy.mp4", "beach copy", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);

        Activity host = Robolectric.setupActivity(Activity.class);
        ActivityFilterDuplicate.open(host);
        ActivityFilterDuplicate duplicates = Robolectric.buildActivity(ActivityFilterDuplicate.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView groups = duplicates.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(groups).contains("beach copy"));
        List<String> shown = Device.texts(groups);
        assertTrue(shown.toString(), shown.contains("beach") && shown.contains("beach copy"));
        assertFalse("a video of another length is no duplicate", shown.contains("hills"));

        // The filter that keeps one video of each group selects the others.
        duplicates.findViewById(R.id.multi_select).performClick();
        // The filter menu is a PopupWindow, not a view of the activity, so it is fetched from the
        // application shadow.
        PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the filter menu opens", filters);
        View keepFirst = Device.clickableShowing(filters.getContentView(), duplicates.getString(R.string.video_duplicate_filter_1));
        assertNotNull(keepFirst);
        keepFirst.performClick();
        // The bottom bar appears only once the filter has selected videos.
        assertEquals(View.VISIBLE, duplicates.findViewById(R.id.bottom_layout).getVisibility());

        // The delete button ignores taps within a second of the previous one.
        Device.runUntil(() -> System.currentTimeMillis() - started > 1000);
        duplicates.findViewById(R.id.delete).performClick();
        Device.runUntil(() -> Device.findFragment(duplicates, DeleteDialog.class) != null);
        DeleteDialog confirm = Device.findFragment(duplicates, DeleteDialog.class);
        assertNotNull("the delete asks for confirmation", confirm);
        confirm.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Waits for both the library to shrink to two items and the screen to switch to its empty
        // state.
        Device.runUntil(() -> videos().size() == 2
                && duplicates.findViewById(R.id.layout_empty_view).getVisibility() == View.VISIBLE);

        // The two existence flags differ only when exactly one of the two files is left on disk.
        assertTrue("exactly one of the two copies is kept", beach.exists() != copy.exists());
        List<String> left = new ArrayList<>();
        for (MediaItem item : videos()) {
            left.add(item.getTitle());
        }
        // Two items remain: hills and the copy that was kept.
        assertTrue(left.toString(), left.contains("hills") && left.size() == 2);
        assertEquals(View.VISIBLE, duplicates.findViewById(R.id.layout_empty_view).getVisibility());
    }

    private static List<MediaItem> videos() {
        return MediaLibrary.queryItems(1, MediaSetUtil.createSongsSet(RuntimeEnvironment.getApplication(), -1), true);
    }
}
