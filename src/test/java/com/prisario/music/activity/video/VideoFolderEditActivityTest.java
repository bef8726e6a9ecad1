/*
 * Drives the video folder editor the way a user does. setUp places three videos in two folders,
 * Trips with two and Work with one, and scans them. It then starts the editor through a host
 * activity and waits until both folder names are listed. The tests hide a folder, hide one across
 * a screen recreation, rename a folder on disk and in the library, and check the multi-folder
 * menu. Each result is checked against the disk, the library's folder sets and the visible rows.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.video.dialog.HideVideoListDialog;
import base.FolderActionDialog;
import app.video.dialog.RenameFolderDialog;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

/** Job 4: the folder edit screen, as the folder list's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoFolderEditActivityTest {
    /**
     * Kept to check on disk that hiding leaves "meeting" in place and that renaming moves "beach"
     * away.
     */
    private File beach;
    private File meeting;
    /**
     * The controller is kept so a test can recreate the screen. The edit field is then replaced by
     * the rebuilt activity.
     */
    private ActivityController<VideoFolderEditActivity> editScreen;
    private VideoFolderEditActivity edit;
    private RecyclerView list;

    @Before
    public void setUp() {
        Device.setUp();
        beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        meeting = Device.addVideo("Movies/Work/meeting.mp4", "meeting", 30000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);

        // As VideoListMenu2's "edit" entry opens the folder editor.
        Activity host = Robolectric.setupActivity(Activity.class);
        // The editor is built from the intent the host recorded, not constructed directly, so it
        // starts the same way the menu starts it.
        AndroidUtil.start(host, VideoFolderEditActivity.class);
        Intent intent = shadowOf(host).getNextStartedActivity();
        editScreen = Robolectric.buildActivity(VideoFolderEditActivity.class, intent).setup().visible();
        edit = editScreen.get();
        list = edit.findViewById(R.id.recyclerview);
        // Folder rows load asynchronously, and rowOf needs both names visible before any test
        // clicks a row.
        Device.runUntil(() -> Device.texts(list).contains("Trips") && Device.texts(list).contains("Work"));
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void theHideConfirmationStillHidesAfterTheScreenIsRecreated() {
        rowOf("Work").performClick();
        edit.findViewById(R.id.iv_title_hide).performClick();
        Device.runUntil(() -> Device.findFragment(edit, HideVideoListDialog.class) != null);
        // The dialog found before recreation belongs to the old activity. After recreate, the test
        // looks the dialog up again in the rebuilt activity's fragments and clicks that copy.
        edit = editScreen.recreate().get();
        Device.runUntil(() -> Device.findFragment(edit, HideVideoListDialog.class) != null);
        Device.findFragment(edit, HideVideoListDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Hiding takes effect asynchronously. The test waits until folder returns null for "Work".
        Device.runUntil(() -> folder("Work") == null);
        assertNull("the library no longer lists it", folder("Work"));
        // The library outlives the test: "Work" is shown again for the other tests.
        MediaLibrary.setFolderVisible(true, meeting.getParent());
    }

    @Test
    public void hideOneFolderAndRenameAnother() {
        // Hide "Work": after the confirmation it leaves the list and the library's folders.
        rowOf("Work").performClick();
        // The hide button acts on the ticked row, which here is "Work" only.
        edit.findViewById(R.id.iv_title_hide).performClick();
        Device.runUntil(() -> Device.findFragment(edit, HideVideoListDialog.class) != null);
        HideVideoListDialog confirm = Device.findFragment(edit, HideVideoListDialog.class);
        assertNotNull("hiding asks first", confirm);
        confirm.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Device.runUntil(() -> !Device.texts(list).contains("Work"));
        assertFalse(Device.texts(list).toString(), Device.texts(list).contains("Work"));
        assertNull("the library no longer lists it", folder("Work"));
        // Hiding changes only what the library lists. The file on disk remains.
        assertTrue("its file stays", meeting.exists());

        // Rename "Trips" through its menu: the folder and its videos move on disk and in the library.
        rowOf("Trips").performClick();
        // The more button opens a menu. Device.clickShown then picks the entry whose text is the
        // localized "rename" string.
        edit.findViewById(R.id.iv_title_more).performClick();
        Device.clickShown(edit.getString(R.string.rename));
        Device.runUntil(() -> Device.findFragment(edit, RenameFolderDialog.class) != null);
        RenameFolderDialog rename = Device.findFragment(edit, RenameFolderDialog.class);
        assertNotNull("the folder menu opens the rename dialog", rename);
        EditText name = rename.getDialog().findViewById(R.id.video_rename_edit);
        // The dialog opens pre-filled with the folder's current name.
        assertEquals("Trips", name.getText().toString());
        name.setText("Holidays");
        rename.getDialog().findViewById(R.id.dialog_button_ok).performClick();

        // The new folder is a sibling of the old one. beach's parent is Trips, and that folder's
        // parent is Movies, so the expected path is Movies/Holidays.
        File moved = new File(beach.getParentFile().getParentFile(), "Holidays");
        // Both the library and the list must show the new name before the disk and path checks
        // run. Each updates asynchronously.
        Device.runUntil(() -> folder("Holidays") != null && Device.texts(list).contains("Holidays"));
        assertTrue(new File(moved, "beach.mp4").exists());
        assertTrue(new File(moved, "hills.mp4").exists());
        assertFalse(beach.exists());
        assertNull(folder("Trips"));
        List<String> paths = new ArrayList<>();
        // The videos are queried through the renamed set. Both of them must report paths under
        // Movies/Holidays, not Trips.
        for (MediaItem item : MediaLibrary.queryItems(1, folder("Holidays"), true)) {
            paths.add(item.getPath());
        }
        assertEquals(2, paths.size());
        assertTrue(paths.toString(), paths.contains(new File(moved, "hills.mp4").getPath()));
        assertFalse(Device.texts(list).contains("Trips"));
    }

    @Test
    public void theMenuOfTwoTickedFoldersCountsThem() {
        // As the screen's menu button opens it for two ticked folders.
        ArrayList<MediaSet> ticked = new ArrayList<>(List.of(folder("Trips"), folder("Work")));
        // The dialog is shown directly with two ticked sets, as the screen's menu button would
        // show it, without ticking rows.
        FolderActionDialog.newInstance(ticked).show(edit.getSupportFragmentManager(), null);
        Device.runUntil(() -> Device.findFragment(edit, FolderActionDialog.class) != null);
        FolderActionDialog menu = Device.findFragment(edit, FolderActionDialog.class);
        List<String> shown = Device.texts(menu.getDialog().getWindow().getDecorView());
        // The expected label is the plural count string formatted with 2. It is searched among
        // every text in the dialog's window.
        assertTrue(shown.toString(), shown.contains(edit.getString(R.string.video_folder_count_multiple, 2)));
    }

    /**
     * Linear search over the library's folder sets by display name. It returns the first match, or
     * null when no set has that name.
     */
    private static MediaSet folder(String name) {
        for (MediaSet set : MediaLibrary.queryMediaSets(1, -6, true)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    /** The list row that shows the text. */
    private View rowOf(String text) {
        // Only the RecyclerView's attached children are searched, so a row scrolled out of view is
        // not found. A miss fails with the texts the list does show.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Device.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + Device.texts(list));
    }
}
