/*
 * Robolectric tests cover the private vault. In the first, a video is locked from the editor,
 * which moves its file out of its folder and out of the library into HiddenMediaUtil's hidden
 * list; unlocking it from the vault brings it back. In the second, the first password set through
 * the main screen's lock flow opens the vault without asking again. In the third, lock immediately
 * makes the vault ask again after the screen goes off and on, and cancelling closes it. In the
 * fourth, the vault's + button hides a picked video on one page and a picked song on the other.
 * Tests share state through VideoPreferences, the static ScreenStateTracker.lockRequired flag, and
 * the hidden table that tearDown empties. Started activities are built by hand from captured
 * intents, and results started for a result are fed back with receiveResult.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.drawable.MediaSetUtil;
import app.hidden.HiddenMediaUtil;
import app.main.MoreFragment;
import com.prisario.music.activity.ActivityMusicSelect;
import app.player.common.PermissionUtil;
import app.player.common.VideoPreferences;
import app.standby.ScreenStateTracker;
import data.MediaDatabase;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;
import testutil.VideoScreens;
import ui.video.PrivacyFragment;
import ui.video.VideoListFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoPrivacyActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
        // The media database outlives a test of this class.
        MediaDatabase.get().delete(MediaDatabase.TABLE_HIDDEN, null, null);
    }

    @Test
    public void aLockedVideoLeavesTheLibraryForThePrivateListAndUnlockBringsItBack() {
        Application app = RuntimeEnvironment.getApplication();
        File beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);
        // A password and its security question, as the lock screens record them.
        VideoPreferences.getInstance().setHidePassword("2580");
        VideoPreferences.getInstance().setSecurityQuestion("colour");
        VideoPreferences.getInstance().setSecurityAnswer("blue");
        // Cleared before the vault opens in this test, as in the other tests that open it with a
        // password already stored.
        ScreenStateTracker.lockRequired = false;

        // Lock "beach" from the editor of all videos.
        Activity host = Robolectric.setupActivity(Activity.class);
        // The editor gets the same set that videos() queries, so its rows are the library's
        // videos.
        VideoEditActivity.launch(host, MediaSetUtil.createSongsSet(host, -1));
        // visible() attaches the window, so row clicks and later isShown checks act on laid-out
        // views.
        VideoEditActivity edit = select(Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get(), "beach");
        edit.findViewById(R.id.menu_safe).performClick();
        Device.clickShown(app.getString(R.string.ok));
        // The move runs off the test thread, so the wait needs both the file to be gone and the
        // library to show one video.
        Device.runUntil(() -> !beach.exists() && videos().size() == 1);

        assertFalse("the file left its folder", beach.exists());
        assertEquals("hills", videos().get(0).getTitle());
        List<MediaItem> hidden = HiddenMediaUtil.getHiddenVideos(false);
        assertEquals(1, hidden.size());
        assertTrue("the file is in the private folder", new File(hidden.get(0).getPath()).isFile());
        // The hidden item keeps the original path as its source path, and that path is where
        // unlocking puts the file back.
        assertEquals(beach.getPath(), hidden.get(0).getSourcePath());

        // The privacy screen lists it.
        VideoPrivacyActivity privacy = Robolectric.buildActivity(VideoPrivacyActivity.class).setup().visible().get();
        Device.runUntil(() -> Device.findFragment(privacy, VideoListFragment.class) != null
                && Device.texts(privacy.findViewById(R.id.fl_container)).contains("beach"));
        assertNotNull(Device.findFragment(privacy, PrivacyFragment.class));
        assertTrue(Device.texts(privacy.findViewById(R.id.fl_container)).contains("beach"));

        // Unlock it: the privacy menu's "select" opens the editor of the private set.
        shadowOf(privacy).getOptionsMenu().findItem(R.id.menu_setting).getActionView().performClick();
        Device.clickShown(app.getString(R.string.main_menu_select));
        VideoEditActivity unlock = select(Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(privacy).getNextStartedActivity()).setup().visible().get(), "beach");
        unlock.findViewById(R.id.menu_safe).performClick();
        Device.clickShown(app.getString(R.string.ok));
        // As when locking, both the restored file and the library count of 2 must be seen before
        // checking.
        Device.runUntil(() -> beach.exists() && videos().size() == 2);

        assertTrue("the file is back in its folder", beach.isFile());
        assertEquals(2, videos().size());
        assertTrue(HiddenMediaUtil.getHiddenVideos(false).isEmpty());
    }

    @Test
    public void theFirstPasswordSetFromTheMainScreenOpensTheVault() {
        // Granting the permissions keeps MainActivity from asking for them before the tabs work.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        VideoPreferences.getInstance().setLockStyle(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_more).performClick();
        Device.runUntil(() -> Device.findFragment(main, MoreFragment.class) != null);
        Device.findFragment(main, MoreFragment.class).getView().findViewById(R.id.layout_privacy).performClick();

        // No password yet: the lock screen records one, then the question may be skipped.
        ShadowActivity.IntentForResult toLock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), toLock.intent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, toLock.intent).setup().get();
        // The same four digits are typed twice before the lock screen moves on to the question
        // screen.
        LockActivityTest.type(lock, "2580");
        LockActivityTest.type(lock, "2580");
        Intent toQuestion = shadowOf(lock).getNextStartedActivity();
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, toQuestion).setup().get();
        question.findViewById(R.id.skip_button).performClick();
        // Results go back in reverse order: the question's result to the lock screen, then the
        // lock screen's result to main. Main reacts to the second by starting the vault.
        shadowOf(lock).receiveResult(toQuestion, shadowOf(question).getResultCode(), null);
        shadowOf(main).receiveResult(toLock.intent, shadowOf(lock).getResultCode(), null);

        Intent vault = shadowOf(main).getNextStartedActivity();
        assertNotNull("the vault opens", vault);
        assertEquals(VideoPrivacyActivity.class.getName(), vault.getComponent().getClassName());
        // Clears main's leftover started intents; the check below reads only what the vault itself
        // starts.
        shadowOf(main).clearNextStartedActivities();
        VideoPrivacyActivity privacy = Robolectric.buildActivity(VideoPrivacyActivity.class, vault).setup().get();
        // No intent from the vault means it did not start the lock screen.
        assertNull("the password just set is not asked again", shadowOf(privacy).getNextStartedActivity());
    }

    @Test
    public void lockImmediatelyAsksAgainAfterTheScreenWasOffAndCancellingClosesTheVault() {
        Application app = RuntimeEnvironment.getApplication();
        VideoPreferences.getInstance().setLockStyle(1);
        VideoPreferences.getInstance().setHidePassword("2580");
        // Skipping the question means the lock flow in this test involves no question screen.
        VideoPreferences.getInstance().setQuestionSkip(true);
        ScreenStateTracker.lockRequired = false;
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // The tap turns lock immediately on, and the selected icon shows the stored state.
        settings.findViewById(R.id.lock_immediately_layout).performClick();
        assertTrue(settings.findViewById(R.id.lock_immediately_icon).isSelected());

        ActivityController<VideoPrivacyActivity> controller = Robolectric.buildActivity(VideoPrivacyActivity.class).setup();
        VideoPrivacyActivity privacy = controller.get();
        assertNull("the vault is open", shadowOf(privacy).getNextStartedActivity());

        // The screen goes off for a second and comes back on.
        controller.pause().stop();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idleFor moves the main looper's clock forward by one second and runs any delayed work
        // that falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        // Coming back to the foreground is the moment the vault must start the lock screen for a
        // result.
        controller.restart().resume();

        ShadowActivity.IntentForResult ask = shadowOf(privacy).getNextStartedActivityForResult();
        assertNotNull("the password is asked again", ask);
        assertEquals(LockActivity.class.getName(), ask.intent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, ask.intent).setup().get();
        // Backing out of the lock screen sets the result code, which is handed to the vault by
        // hand; the vault then finishes.
        lock.onBackPressed();
        shadowOf(privacy).receiveResult(ask.intent, shadowOf(lock).getResultCode(), null);
        assertTrue("cancelling closes the vault", privacy.isFinishing());
    }

    @Test
    public void theVaultsAddButtonsHideTheChosenVideoAndSong() {
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.addSong("Music/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);
        VideoPreferences.getInstance().setHidePassword("2580");
        VideoPreferences.getInstance().setQuestionSkip(true);
        ScreenStateTracker.lockRequired = false;
        VideoPrivacyActivity privacy = Robolectric.buildActivity(VideoPrivacyActivity.class).setup().visible().get();
        View add = privacy.findViewById(R.id.main_float_button);
        // The + button gets its listener and visibility after the video page loads, so the wait
        // needs both.
        Device.runUntil(() -> add.hasOnClickListeners() && add.getVisibility() == View.VISIBLE);
        assertEquals("the video page shows its + button", View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent pick = shadowOf(privacy).getNextStartedActivity();
        assertEquals(ActivityAddVideoToPlayList.class.getName(), pick.getComponent().getClassName());

        // Pick "hills" on the "all videos" page, confirm, and agree to lock it.
        ActivityAddVideoToPlayList picker = VideoScreens.pickVideo(pick, "hills");
        // Confirming the pick shows a dialog asking to lock the video, and its OK is tapped once
        // the dialog exists.
        Device.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Device.clickShown(picker.getString(R.string.ok));
        // The wait needs both the library to drop to one video and the vault list to show "hills".
        Device.runUntil(() -> videos().size() == 1
                && Device.texts(privacy.findViewById(R.id.fl_container)).contains("hills"));

        List<MediaItem> hidden = HiddenMediaUtil.getHiddenVideos(false);
        assertEquals(1, hidden.size());
        assertEquals("hills", hidden.get(0).getTitle());
        assertEquals("beach", videos().get(0).getTitle());
        assertTrue("the vault lists it", Device.texts(privacy.findViewById(R.id.fl_container)).contains("hills"));

        // The music page shows its own + button, which picks songs for the vault.
        ((ViewPager) privacy.findViewById(R.id.safe_viewPager)).setCurrentItem(1);
        // A one-element array lets the lambda below store the intent it captured.
        Intent[] songPicker = new Intent[1];
        // The tap is retried inside the wait because the button may still start the video picker
        // until the page change settles. Each attempt consumes one started intent, and the loop
        // ends on the first one naming ActivityMusicSelect.
        Device.runUntil(() -> {
            add.performClick();
            songPicker[0] = shadowOf(privacy).getNextStartedActivity();
            return songPicker[0] != null && songPicker[0].getComponent().getClassName().equals(ActivityMusicSelect.class.getName());
        });
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(ActivityMusicSelect.class.getName(), songPicker[0].getComponent().getClassName());
        ActivityMusicSelect songs = Robolectric.buildActivity(ActivityMusicSelect.class, songPicker[0]).setup().get();
        Device.runUntil(() -> ((ListView) songs.findViewById(R.id.music_select_list)).getCount() == 1);
        ListView songList = songs.findViewById(R.id.music_select_list);
        // Clicks position 0 without a view; the wait above made sure that the list holds exactly
        // that one song.
        songList.performItemClick(null, 0, 0);
        songs.findViewById(R.id.music_select_done).performClick();
        Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Device.clickShown(songs.getString(R.string.ok));
        Device.runUntil(() -> HiddenMediaUtil.getHiddenMusic(false).size() == 1);
        assertEquals("Alpha", HiddenMediaUtil.getHiddenMusic(false).get(0).getTitle());
    }

    /** Selects the editor's row that shows the title. */
    private static VideoEditActivity select(VideoEditActivity edit, String title) {
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains(title));
        Device.rowOf(list, title).performClick();
        return edit;
    }

    /**
     * Copies the query result into a new list; the set is the one the editor is launched with, so
     * both see the same videos.
     */
    private static List<MediaItem> videos() {
        return new ArrayList<>(MediaLibrary.queryItems(1,
                MediaSetUtil.createSongsSet(RuntimeEnvironment.getApplication(), -1), true));
    }
}
