/*
 * Robolectric tests cover the video folder browser and the folder tab's shortcuts. The first test
 * walks from the launcher activity to the main screen, opens ActivityFile from the top strip's
 * directory entry, browses down through folders, opens a row's menu, plays a video and goes back.
 * The others open the recently-added shortcut, check which storage tab is selected first, and
 * drive VideoFileAdapter directly with a busy executor. Videos are added through Device before the
 * media store is installed. The helpers topEntry, list and shown return null or an empty list
 * while views are not ready, so they can be polled inside runUntil.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.filetree.DirectoryNode;
import app.player.PlayerController;
import app.player.common.PermissionUtil;
import app.videofile.VideoFileAdapter;
import app.videofile.VideoFileFragment;
import executor.BackgroundExecutor;
import media.MediaScanner;
import base.MediaItemMenuDialog;
import testutil.Device;
import ui.video.TopFragment;

@RunWith(RobolectricTestRunner.class)
public class ActivityFileTest {

    @Before
    public void setUp() {
        Device.setUp();
        // Granted here, before any screen is built, so every test's screens start with storage
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void directoryBrowserListsFoldersAndVideosAndATapPlaysTheVideo() {
        // One video sits at the storage root and two sit two folders down, so the test can check
        // what each level lists.
        Device.addVideo("intro.mp4", "intro", 20000);
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();

        // Launcher, main screen, then the "directory" entry of the folder tab's top strip.
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is the same one a launcher would send.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Waits until the welcome screen has started its successor; that intent is then used to
        // build MainActivity.
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().get();
        String directory = main.getString(R.string.video_left_menu_directory);
        // The strip fills in after MainActivity is set up, so the entry is polled until it shows.
        Device.runUntil(() -> topEntry(main, directory) != null);
        View entry = topEntry(main, directory);
        assertNotNull("the folder tab offers the directory browser", entry);
        entry.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFile.class.getName(), open.getComponent().getClassName());

        // The storage root lists its folders and videos.
        ActivityFile files = Robolectric.buildActivity(ActivityFile.class, open).setup().visible().get();
        Device.runUntil(() -> shown(files).contains("Movies") && shown(files).contains("intro"));
        List<String> root = shown(files);
        assertTrue(root.toString(), root.contains("Movies") && root.contains("intro"));
        assertFalse("videos of sub-folders stay inside them", root.contains("beach"));

        // Opening folders goes down to the videos.
        Device.clickableShowing(list(files), "Movies").performClick();
        Device.runUntil(() -> shown(files).contains("Trips"));
        Device.clickableShowing(list(files), "Trips").performClick();
        Device.runUntil(() -> shown(files).contains("hills"));
        List<String> trips = shown(files);
        assertTrue(trips.toString(), trips.contains("beach") && trips.contains("hills"));
        assertFalse(trips.toString(), trips.contains("intro"));

        // A video row's more button opens the video menu.
        Device.clickableShowing(list(files), "hills").findViewById(R.id.file_item_more).performClick();
        Device.runUntil(() -> Device.findFragment(files, MediaItemMenuDialog.class) != null);
        assertNotNull("the video menu opens", Device.findFragment(files, MediaItemMenuDialog.class));
        // Closed before the same row is tapped again for playback.
        Device.findFragment(files, MediaItemMenuDialog.class).dismiss();

        // A tap plays the video, with its folder as the queue.
        Device.clickableShowing(list(files), "hills").performClick();
        Device.runUntil(() -> Device.nextStarted(files) != null);
        Intent play = shadowOf(files).getNextStartedActivity();
        assertNotNull("the tap opens the player", play);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The tap also sets the player's current item, so the queue starts at the tapped video.
        assertEquals("hills", PlayerController.getInstance().getCurrentItem().getTitle());

        // Back goes up to the parent folder and keeps the screen.
        files.onBackPressed();
        Device.runUntil(() -> shown(files).contains("Trips"));
        assertTrue(shown(files).toString(), shown(files).contains("Trips"));
        // Back from Trips lists Movies again, which contains Trips, and the screen stays open.
        assertFalse(files.isFinishing());
    }

    @Test
    public void recentlyAddedOnTheFolderTabOpensTheAddedVideosUnderThatTitle() {
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.installMediaStore();
        // Scanned before MainActivity is built, so the recently-added list already has beach.
        MediaScanner.getInstance().scan(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String recent = main.getString(R.string.recent_add);
        Device.runUntil(() -> topEntry(main, recent) != null);
        topEntry(main, recent).performClick();
        Device.runUntil(() -> Device.nextStarted(main) != null);
        FolderVideoActivity screen = Robolectric.buildActivity(FolderVideoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();

        // The opened screen is titled with the same string as the strip entry that was tapped.
        assertEquals(recent, ((TextView) screen.findViewById(R.id.video_title_text)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains("beach"));
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains("beach"));
    }

    @Test
    public void theStorageTabsOpenWithTheFirstTabSelected() {
        Device.installMediaStore();
        // Built without an intent: the storage tabs must still appear and select the first one.
        ActivityFile files = Robolectric.buildActivity(ActivityFile.class).setup().visible().get();
        TabLayout tabs = files.findViewById(R.id.tab_layout);
        // Tabs are added after setup, so the test waits for at least one before it reads the
        // selection.
        Device.runUntil(() -> tabs.getTabCount() > 0);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    private static View topEntry(MainActivity main, String title) {
        TopFragment top = Device.findFragment(main, TopFragment.class);
        // Returns null until TopFragment exists and has a view, so callers can poll it.
        if (top == null || top.getView() == null) {
            return null;
        }
        return Device.clickableShowing(top.getView().findViewById(R.id.top_recyclerview), title);
    }

    /** The list of the shown storage page. */
    private static RecyclerView list(ActivityFile files) {
        VideoFileFragment page = null;
        // Scans the storage pages held by the FileFragment's child manager and keeps the last one
        // that is resumed and has a view.
        for (androidx.fragment.app.Fragment fragment : Device.findFragment(files, ui.video.FileFragment.class)
                .getChildFragmentManager().getFragments()) {
            if (fragment instanceof VideoFileFragment && fragment.isResumed() && fragment.getView() != null) {
                page = (VideoFileFragment) fragment;
            }
        }
        return page == null ? null : page.getView().findViewById(R.id.recyclerview);
    }

    private static List<String> shown(ActivityFile files) {
        RecyclerView list = list(files);
        // An empty list instead of null, so polled conditions read false while the page is still
        // loading.
        return list == null ? java.util.Collections.emptyList() : Device.texts(list);
    }

    @Test
    public void aFolderRowReusedBeforeItsCountRunsStillCountsItsFirstFolder() {
        // Each node's path is the parent folder of its added video, so each folder holds one video
        // to count.
        DirectoryNode trips = new DirectoryNode(null);
        trips.setPath(Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000).getParent());
        DirectoryNode home = new DirectoryNode(null);
        home.setPath(Device.addVideo("Movies/Home/cat.mp4", "cat", 30000).getParent());
        Application app = RuntimeEnvironment.getApplication();
        VideoFileAdapter adapter = new VideoFileAdapter(app, LayoutInflater.from(app));
        adapter.setItems(Arrays.asList(trips, home));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // One holder is created and bound twice, as happens when a row is reused while scrolling.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);

        // While every worker is busy, the row is bound to one folder and then scrolled to the other.
        CountDownLatch busy = new CountDownLatch(1);
        // Four tasks block on the latch so the executor stays occupied while both binds happen;
        // the count work queued by the binds can run only after countDown.
        for (int i = 0; i < 4; i++) {
            BackgroundExecutor.getExecutor().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        busy.countDown();
        Device.runUntil(() -> trips.isCounted() && home.isCounted());
        // The first folder is still counted even though its row was rebound to another folder
        // before the count ran.
        assertTrue(trips.isCounted());
    }
}
