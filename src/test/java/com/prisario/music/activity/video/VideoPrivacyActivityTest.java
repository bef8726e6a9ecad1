package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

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

import app.drawable.MediaSetUtil;
import app.hidden.HiddenMediaUtil;
import app.player.common.VideoPreferences;
import app.standby.ScreenStateTracker;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;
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
        ScreenStateTracker.lockRequired = false;

        // Lock "beach" from the editor of all videos.
        Activity host = Robolectric.setupActivity(Activity.class);
        VideoEditActivity.launch(host, MediaSetUtil.createSongsSet(host, -1));
        VideoEditActivity edit = select(Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get(), "beach");
        edit.findViewById(R.id.menu_safe).performClick();
        Device.clickShown(app.getString(R.string.ok));
        Device.runUntil(() -> !beach.exists() && videos().size() == 1);

        assertFalse("the file left its folder", beach.exists());
        assertEquals("hills", videos().get(0).getTitle());
        List<MediaItem> hidden = HiddenMediaUtil.getHiddenVideos(false);
        assertEquals(1, hidden.size());
        assertTrue("the file is in the private folder", new File(hidden.get(0).getPath()).isFile());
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
        Device.runUntil(() -> beach.exists() && videos().size() == 2);

        assertTrue("the file is back in its folder", beach.isFile());
        assertEquals(2, videos().size());
        assertTrue(HiddenMediaUtil.getHiddenVideos(false).isEmpty());
    }

    /** Selects the editor's row that shows the title. */
    private static VideoEditActivity select(VideoEditActivity edit, String title) {
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains(title));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Device.texts(row).contains(title)) {
                row.performClick();
                return edit;
            }
        }
        throw new AssertionError("no row shows " + title + ": " + Device.texts(list));
    }

    private static List<MediaItem> videos() {
        return new ArrayList<>(MediaLibrary.queryItems(1,
                MediaSetUtil.createSongsSet(RuntimeEnvironment.getApplication(), -1), true));
    }
}
