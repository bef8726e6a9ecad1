/*
 * Tests the launch path that starts at the welcome screen. With the media permissions granted, the
 * welcome screen opens the main screen and finishes, and the main screen's video, folder and music
 * lists show the items the test added through Device. With the permissions refused, a settings
 * prompt shows, and after an earlier refusal an explanation dialog shows that back does not close.
 * Each welcome screen is built from the launcher intent in the manifest, and Device is set up and
 * cleared around every test.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.main.LocalMusicFragment;
import app.main.MusicListFragment;
import app.player.common.PermissionUtil;
import testutil.Device;
import ui.video.LocalFolderFragment;
import ui.video.LocalVideoFragment;
import ui.video.VideoFolderFragment2;
import ui.video.VideoListFragment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @org.junit.Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    /**
     * Uses the intent a tap on the app icon would send, and fails the test with a message when the
     * manifest declares no launcher.
     */
    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", intent);
        return intent;
    }

    @Test
    public void launcherOpensTheMainScreenWithTheDevicesVideosFolderAndSongs() {
        // Both videos sit in Movies/Trips, so the folder list is expected to show Trips while the
        // video list shows both titles.
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.addSong("Music/one.mp3", "First Song", "Ann", "Days", 180000);
        Device.addSong("Music/two.mp3", "Second Song", "Ann", "Days", 200000);
        Device.installMediaStore();
        // Granting every permission PermissionUtil names lets the welcome screen go on to the main
        // screen without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        // The welcome screen starts the main screen some time after setup, so the test polls until
        // a started intent exists and then reads it.
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The three lists fill some time after setup, so the poll waits for one expected entry in
        // each before anything is asserted.
        Device.runUntil(() -> shown(main, VideoListFragment.class).contains("hills")
                && shown(main, VideoFolderFragment2.class).contains("Trips")
                && shown(main, MusicListFragment.class).contains("Second Song"));

        // The README's start command runs this test: it prints what the main screen shows.
        System.out.println("Main screen: " + String.join(" | ", Device.texts(main.getWindow().getDecorView())));
        // Each of the three tab fragments must exist, besides the list contents polled above.
        assertNotNull(Device.findFragment(main, LocalVideoFragment.class));
        assertNotNull(Device.findFragment(main, LocalFolderFragment.class));
        assertNotNull(Device.findFragment(main, LocalMusicFragment.class));
        List<String> videos = shown(main, VideoListFragment.class);
        assertTrue(videos.toString(), videos.contains("beach") && videos.contains("hills"));
        assertTrue(shown(main, VideoFolderFragment2.class).toString(), shown(main, VideoFolderFragment2.class).contains("Trips"));
        List<String> songs = shown(main, MusicListFragment.class);
        assertTrue(songs.toString(), songs.contains("First Song") && songs.contains("Second Song"));
    }

    @Test
    public void theWelcomeScreenClosesWhenTheMainScreenOpens() {
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        assertEquals(MainActivity.class.getName(), Device.nextStarted(welcome).getComponent().getClassName());
        // isFinishing is true once finish has been called, so this shows the welcome screen closed
        // itself when it started the main screen.
        assertTrue("back from the main screen does not return to it", welcome.isFinishing());
    }

    @Test
    public void deniedStoragePermissionShowsTheSettingsPrompt() {
        // Nothing is granted in this test, so setup makes the screen request the permissions, and
        // the request is read back from the shadow.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        // A result array as long as the request marks each requested permission as denied.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result is delivered by hand with the screen's own request code, because no user
        // answers the request in the test.
        welcome.onRequestPermissionsResult(shadowOf(welcome).getLastRequestedPermission().requestCode, asked, denied);
        Device.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);

        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("the settings prompt shows", prompt);
        assertTrue(prompt.isShowing());
        String texts = String.join("|", Device.texts(prompt.getWindow().getDecorView()));
        // The dialog's texts are joined so that a failure message lists everything the prompt
        // displayed.
        assertTrue(texts, texts.contains(welcome.getString(R.string.welcome_permission_tip)));
    }

    @Test
    public void theExplanationAfterAnEarlierRefusalStaysOpenOnBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the rationale flag for every permission stands for a user who refused before,
        // and the test then expects a dialog to show.
        for (String permission : PermissionUtil.getPermissions()) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup();
        Device.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);

        android.app.Dialog explanation = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.onBackPressed();
        // The dialog must still be showing after back, so only its buttons can close it.
        assertTrue("the user must tap one of its buttons", explanation.isShowing());
    }

    /** The texts that the list of the given fragment shows. */
    private static List<String> shown(MainActivity main, Class<? extends Fragment> type) {
        Fragment fragment = Device.findFragment(main, type);
        // Returns an empty list while the fragment or its view does not exist yet, so the polling
        // conditions can call this before the screen is ready.
        if (fragment == null || fragment.getView() == null) {
            return java.util.Collections.emptyList();
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        return Device.texts(list);
    }
}
