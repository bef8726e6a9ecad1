/*
 * Robolectric tests that drive the video player's bookmark panel from its menu entry and check
 * both the rows it shows and the bookmarks MediaLibrary stores for the video's path. Each test
 * plays the beach video through VideoScreens and moves the PlayerController position. It then
 * opens the panel and clicks the add, rename and delete controls in the order a user would. The
 * player screen is kept in a field so tearDown can shut it down even when an assertion fails
 * midway, and Device.clear follows after every test. The row helper reads the panel's RecyclerView
 * children, so it returns null while the panel or the row is not laid out.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.player.PlayerController;
import app.player.common.TimeFormatter;
import app.video.dialog.RenameBookmarkDialog;
import data.MediaLibrary;
import testutil.Device;
import testutil.VideoScreens;

/** Job 14: bookmarks of the playing video, from the player's menu. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkPanelTest {
    /**
     * Null until a test plays a video; tearDown skips shutting the activity down while it is still
     * null.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() {
        VideoScreens.setUp();
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            // The lifecycle calls run in the order a visible activity leaves the screen: pause,
            // then stop, then destroy.
            playerScreen.pause().stop().destroy();
        }
        Device.clear();
    }

    @Test
    public void addRenameAndDeleteABookmarkOfThePlayingVideo() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        String path = VideoScreens.beach.getPath();
        // Seeking to 5000 ms before adding makes the stored position checkable, and the wait on
        // getPosition keeps the add from happening while the player still reports an earlier
        // position.
        PlayerController.getInstance().seekTo(5000);
        Device.runUntil(() -> PlayerController.getInstance().getPosition() >= 5000);

        VideoScreens.clickMenuEntry(player, player.getString(R.string.play_bookmark));
        View add = player.findViewById(R.id.ll_add);
        assertNotNull("the bookmark panel shows", add);
        add.performClick();
        // The test waits for the first row before querying storage, so the query sees the bookmark
        // the click created.
        Device.runUntil(() -> row(player, 0) != null);

        List<VideoBookmark> stored = MediaLibrary.queryBookmarks(path);
        assertEquals(1, stored.size());
        int position = stored.get(0).getPosition();
        // The window from 5000 ms to just under 7000 ms leaves room for playback moving on after
        // the seek; a bookmark at 5800 passes, one at 7000 fails.
        assertTrue("stored at the position played: " + position, position >= 5000 && position < 7000);
        String shown = Device.texts(row(player, 0)).get(0);
        // Formatting bookmark_title with an empty argument gives its fixed part, so this checks
        // the default name without depending on what the format fills in.
        assertTrue(shown, shown.startsWith(player.getString(R.string.bookmark_title, "")));

        // Rename from the row's menu.
        row(player, 0).findViewById(R.id.image_more).performClick();
        Device.clickShown(player.getString(R.string.rename));
        RenameBookmarkDialog rename = Device.findFragment(player, RenameBookmarkDialog.class);
        assertNotNull("the rename dialog shows", rename);
        ((EditText) rename.getView().findViewById(R.id.video_rename_edit)).setText("Sunset");
        rename.getView().findViewById(R.id.dialog_button_ok).performClick();
        // The null check comes first, so Device.texts is never handed a missing row while the list
        // is refreshed.
        Device.runUntil(() -> row(player, 0) != null && Device.texts(row(player, 0)).contains("Sunset"));
        // After the rename the row shows exactly two texts, in order: the new name and the stored
        // position formatted by TimeFormatter.
        assertEquals(List.of("Sunset", TimeFormatter.formatDuration(position)), Device.texts(row(player, 0)));
        assertEquals("Sunset", MediaLibrary.queryBookmarks(path).get(0).getName());

        // Delete from the row's menu.
        row(player, 0).findViewById(R.id.image_more).performClick();
        Device.clickShown(player.getString(R.string.video_delete));
        // Deleting must remove both the visible row and the stored entry for the path.
        Device.runUntil(() -> row(player, 0) == null);
        assertEquals(0, MediaLibrary.queryBookmarks(path).size());
    }

    @Test
    public void aBookmarkDeletedAtTheStartCanBeAddedAgain() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        // Pausing first keeps the position from moving past 1000 ms after the seek to 0, so the
        // bookmark is taken at the very start.
        PlayerController.getInstance().pause2();
        Device.runUntil(() -> !PlayerController.getInstance().isPlaying2());
        PlayerController.getInstance().seekTo(0);
        Device.runUntil(() -> PlayerController.getInstance().getPosition() < 1000);

        VideoScreens.clickMenuEntry(player, player.getString(R.string.play_bookmark));
        View add = player.findViewById(R.id.ll_add);
        add.performClick();
        Device.runUntil(() -> row(player, 0) != null);
        row(player, 0).findViewById(R.id.image_more).performClick();
        Device.clickShown(player.getString(R.string.video_delete));
        Device.runUntil(() -> row(player, 0) == null);

        // The same add view from before the delete is clicked again, and exactly one stored
        // bookmark is expected. The deleted one must not come back, and it must not block the new
        // one.
        add.performClick();
        Device.runUntil(() -> row(player, 0) != null);
        assertEquals(1, MediaLibrary.queryBookmarks(VideoScreens.beach.getPath()).size());
    }

    /** The row of the bookmark list at the index, or null. */
    private static View row(VideoPlayActivity player, int index) {
        View panel = player.findViewById(R.id.bmk_root);
        if (panel == null) {
            return null;
        }
        RecyclerView list = panel.findViewById(R.id.recyclerview);
        // Only laid-out children count, so a missing list or an index at or past getChildCount
        // gives null instead of an exception.
        return list == null || list.getChildCount() <= index ? null : list.getChildAt(index);
    }
}
