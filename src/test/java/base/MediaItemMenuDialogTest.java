/*
 * Robolectric tests of the per-video menu opened from a row's more button in the main screen's
 * video list. setUp adds two videos, grants the app's permissions, launches the welcome screen
 * from the launcher intent and builds MainActivity from the intent it starts. It waits until
 * VideoListFragment shows beach. Each test opens the menu with openMenu and checks what entries do
 * through dialogs found as fragments, intents recorded on the shadow activity, files on disk and
 * MediaLibrary entries. rowOf fails with the list's texts when no row matches.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.activity.video.WelcomeActivity;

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

import app.player.PlayerController;
import app.player.common.PermissionUtil;
import app.video.dialog.SubtitleSettingDialog;
import app.video.dialog.VideoInfoDialog;
import app.video.dialog.VideoRenameDialog;
import data.MediaLibrary;
import testutil.Device;
import ui.video.VideoListFragment;

/** Job 10: the menu that the more button of a row in the main screen's video list opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaItemMenuDialogTest {
    private File beach;
    /**
     * The screen and its list are set in setUp and shared by the helpers for one test.
     */
    private MainActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() {
        Device.setUp();
        beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());

        // From the launcher to the main screen's video list.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The welcome screen gets the launcher intent, so the test enters the app as the launcher
        // would, then waits until that screen has started another activity.
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        screen = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().visible().get();
        // Both the fragment and its view must exist before findViewById is called on the view.
        Device.runUntil(() -> Device.findFragment(screen, VideoListFragment.class) != null
                && Device.findFragment(screen, VideoListFragment.class).getView() != null);
        list = Device.findFragment(screen, VideoListFragment.class).getView().findViewById(R.id.recyclerview);
        // Waiting for beach's title makes sure the scanned videos are in the list before any test
        // taps a row.
        Device.runUntil(() -> Device.texts(list).contains("beach"));
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void detailsShareAndRename() {
        // Details: the info dialog shows the video's path, duration and format.
        openMenu("beach").findViewById(R.id.icon2).performClick();
        Device.runUntil(() -> Device.findFragment(screen, VideoInfoDialog.class) != null);
        VideoInfoDialog info = Device.findFragment(screen, VideoInfoDialog.class);
        assertNotNull("details open the video's info", info);
        List<String> shown = Device.texts(info.getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(beach.getPath()));
        assertTrue(shown.toString(), shown.contains("01:00"));
        assertTrue(shown.toString(), shown.contains("mp4"));
        // The info dialog is closed and its absence awaited, so the next openMenu does not meet a
        // stale dialog.
        info.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Device.runUntil(() -> Device.findFragment(screen, VideoInfoDialog.class) == null);

        // Share: a chooser for one ACTION_SEND of the video file.
        openMenu("beach").findViewById(R.id.icon1).performClick();
        // The started intent is read right after the click, with no wait in between.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull("share starts a chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The menu must be gone before it opens again, or the next findFragment could return this
        // one.
        Device.runUntil(() -> Device.findFragment(screen, MediaItemMenuDialog.class) == null);

        // Rename: the file and its library entry get the new name.
        openMenu("beach");
        Device.clickShown(screen.getString(R.string.rename));
        Device.runUntil(() -> Device.findFragment(screen, VideoRenameDialog.class) != null);
        VideoRenameDialog rename = Device.findFragment(screen, VideoRenameDialog.class);
        assertNotNull("rename opens its dialog", rename);
        EditText name = rename.getDialog().findViewById(R.id.video_rename_edit);
        // The edit field starts with the title, without the .mp4 extension.
        assertEquals("beach", name.getText().toString());
        name.setText("sunset");
        rename.getDialog().findViewById(R.id.dialog_button_ok).performClick();

        File renamed = new File(beach.getParentFile(), "sunset.mp4");
        // Waits for both the renamed file and the list text, since each is checked below.
        Device.runUntil(() -> renamed.exists() && Device.texts(list).contains("sunset"));
        assertTrue(renamed.exists());
        assertFalse(beach.exists());
        List<String> paths = new ArrayList<>();
        // The library entries must hold the new path and no longer the old one.
        for (MediaItem item : MediaLibrary.queryItems(1, new MediaSet(-1), true)) {
            paths.add(item.getPath());
        }
        assertTrue(paths.toString(), paths.contains(renamed.getPath()));
        assertFalse(paths.toString(), paths.contains(beach.getPath()));
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains("sunset"));
    }

    @Test
    public void playEntryPlaysTheVideo() {
        openMenu("hills");
        Device.clickShown(screen.getString(R.string.play));
        Device.runUntil(() -> Device.nextStarted(screen) != null);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertNotNull("play opens the player", play);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // Besides the intent, the controller's current item must be hills, the video whose menu
        // was used.
        assertEquals("hills", PlayerController.getInstance().getCurrentItem().getTitle());
    }

    @Test
    public void subtitleEntryOpensTheSubtitleSettingsOfTheVideo() {
        openMenu("beach");
        Device.clickShown(screen.getString(R.string.subtitle));
        Device.runUntil(() -> Device.findFragment(screen, SubtitleSettingDialog.class) != null);
        SubtitleSettingDialog subtitle = Device.findFragment(screen, SubtitleSettingDialog.class);
        assertNotNull("the entry opens the subtitle settings", subtitle);
        View window = subtitle.getDialog().getWindow().getDecorView();
        // For a video with no subtitle the settings show the subtitle_none text.
        assertTrue(Device.texts(window).toString(), Device.texts(window).contains(screen.getString(R.string.subtitle_none)));

        // Its local button lists the subtitle files for this video.
        window.findViewById(R.id.subtitle_local).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityLyricList.class.getName(), next.getComponent().getClassName());
        // The lyric list is started in subtitle mode, with the video itself passed as the music
        // extra.
        assertTrue(next.getBooleanExtra("subtitle", false));
        assertEquals(beach.getPath(), ((MediaItem) next.getParcelableExtra("music")).getPath());
    }

    /** Taps the more button of the video's row; returns the menu's window. */
    private View openMenu(String title) {
        rowOf(title).findViewById(R.id.image_more).performClick();
        // The menu is looked up as a fragment after the click, and the wait covers it being added
        // later.
        Device.runUntil(() -> Device.findFragment(screen, MediaItemMenuDialog.class) != null);
        MediaItemMenuDialog menu = Device.findFragment(screen, MediaItemMenuDialog.class);
        assertNotNull("the more button opens the menu", menu);
        return menu.getDialog().getWindow().getDecorView();
    }

    /** The list row that shows the text. */
    private View rowOf(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Device.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + Device.texts(list));
    }
}
