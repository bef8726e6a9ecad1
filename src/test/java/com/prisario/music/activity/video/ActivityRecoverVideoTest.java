/*
 * A Robolectric test follows a video from deletion to restore. VideoScreens prepares the videos
 * and opens the main screen. The test deletes beach from the list with the file checkbox unticked,
 * then opens VideoSettingsActivity, reads the recycle-bin count, opens ActivityRecoverVideo and
 * restores the video. Library state is checked through MediaLibrary.queryItems and
 * queryDeletedVideos. Titles are sorted into one string, so order does not matter.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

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

import app.dialog.DeleteDialog;
import app.drawable.MediaSetUtil;
import base.MediaItemMenuDialog;
import data.MediaLibrary;
import testutil.Device;
import testutil.VideoScreens;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecoverVideoTest {

    @Before
    public void setUp() {
        VideoScreens.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void aVideoRemovedFromTheListsIsRestoredFromTheRecycleBin() {
        // Taken before any tap, so the half-second wait further down measures from before the
        // first tap.
        long started = System.currentTimeMillis();
        MainActivity main = VideoScreens.openMain();
        // Deleted from the main list with "also delete the file" unticked: the file stays and
        // the library keeps the video in the recycle bin.
        VideoScreens.videoRow(main, "beach").findViewById(R.id.image_more).performClick();
        Device.runUntil(() -> Device.findFragment(main, MediaItemMenuDialog.class) != null);
        Device.clickShown(main.getString(R.string.video_delete));
        Device.runUntil(() -> Device.findFragment(main, DeleteDialog.class) != null);
        View deleteDialog = Device.findFragment(main, DeleteDialog.class).getDialog().getWindow().getDecorView();
        CheckBox deleteFile = deleteDialog.findViewById(R.id.delete_dialog_delete_file_box);
        // The default is checked first, so the following click is known to untick the box.
        assertTrue("deleting the file is the default", deleteFile.isShown() && deleteFile.isChecked());
        deleteFile.performClick();
        deleteDialog.findViewById(R.id.dialog_button_ok).performClick();
        Device.runUntil(() -> VideoScreens.videoRow(main, "beach") == null);
        assertNull("the list no longer shows it", VideoScreens.videoRow(main, "beach"));
        assertTrue("its file stays", VideoScreens.beach.exists());
        // Only hills remains among the listed videos; the deleted one is kept apart in the bin.
        assertEquals("[hills]", titles(videos()));

        // The settings screen counts the bin and opens it.
        Activity host = Robolectric.setupActivity(Activity.class);
        // A blank host starts the settings screen, so the test can capture its intent.
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView count = settings.findViewById(R.id.tv_deleted_videos);
        // The count text fills in after setup, so the test polls until it starts with the expected
        // number.
        Device.runUntil(() -> count.getText().toString().startsWith("1 "));
        // The text is the count, a space, then the label string.
        assertEquals("1 " + settings.getString(R.string.des_video_count), count.getText().toString());
        // The rows ignore a tap within half a second of the previous one.
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.layout_settings_find_delete_videos).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityRecoverVideo.class.getName(), next.getComponent().getClassName());

        ActivityRecoverVideo bin = Robolectric.buildActivity(ActivityRecoverVideo.class, next).setup().get();
        RecyclerView list = bin.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains("beach"));
        assertEquals("[beach]", titles(MediaLibrary.queryDeletedVideos(1)));

        // The multi-select icon is tapped before restore; the test then waits for the bin to
        // empty.
        bin.findViewById(R.id.multi_icon).performClick();
        bin.findViewById(R.id.btn_restore).performClick();
        Device.runUntil(() -> MediaLibrary.queryDeletedVideos(1).isEmpty() && list.getVisibility() != View.VISIBLE);

        assertEquals("[]", titles(MediaLibrary.queryDeletedVideos(1)));
        // Both videos are listed again after the restore.
        assertEquals("[beach, hills]", titles(videos()));
        assertTrue("the bin shows its empty state", list.getVisibility() != View.VISIBLE);
    }

    private static List<MediaItem> videos() {
        return MediaLibrary.queryItems(1, MediaSetUtil.createSongsSet(RuntimeEnvironment.getApplication(), -1), true);
    }

    /**
     * Sorting makes the string independent of the order in which the query returns items, for
     * example "[beach, hills]".
     */
    private static String titles(List<MediaItem> items) {
        List<String> out = new ArrayList<>();
        for (MediaItem item : items) {
            out.add(item.getTitle());
        }
        java.util.Collections.sort(out);
        return out.toString();
    }
}
