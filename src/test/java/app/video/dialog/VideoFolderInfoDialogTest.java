/*
 * Robolectric test that the folder details dialog of VideoFolderEditActivity shows a folder's
 * name, path and video count. It places three videos in two folders, installs the media store and
 * scans. It then starts the edit screen from a plain host activity and selects the Trips folder.
 * Finally it opens details from the title bar's more menu and reads every text in the dialog
 * window.
 */
package app.video.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoFolderEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import media.MediaScanner;
import testutil.Device;

/** Job 43: a folder's details, from the folder menu of the folder edit screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoFolderInfoDialogTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void detailsShowTheFoldersPathAndCount() {
        // Two videos in Trips and one in Work make the expected count for Trips 2, so the count
        // must be per folder and not the library total.
        File beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.addVideo("Movies/Work/meeting.mp4", "meeting", 30000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);

        Activity host = Robolectric.setupActivity(Activity.class);
        // AndroidUtil.start records the intent on the host, and the edit activity is built from
        // that recorded intent so it gets whatever the app puts in it.
        AndroidUtil.start(host, VideoFolderEditActivity.class);
        VideoFolderEditActivity edit = Robolectric.buildActivity(VideoFolderEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains("Trips"));
        Device.rowOf(list, "Trips").performClick();
        edit.findViewById(R.id.iv_title_more).performClick();
        Device.clickShown(edit.getString(R.string.details));
        Device.runUntil(() -> Device.findFragment(edit, VideoFolderInfoDialog.class) != null);

        VideoFolderInfoDialog info = Device.findFragment(edit, VideoFolderInfoDialog.class);
        assertNotNull("details open the folder's info", info);
        List<String> shown = Device.texts(info.getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Trips"));
        // The details must show the folder's full path, here the parent directory of beach.mp4.
        assertTrue(shown.toString(), shown.contains(beach.getParent()));
        assertTrue(shown.toString(), shown.contains("2 videos"));
    }
}
