package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import app.ads.AdsController;
import app.drawable.AdManager;
import app.player.common.PermissionUtil;
import testutil.Device;
import ui.video.VideoFolderFragment2;

/**
 * Job 41: no ad ever shows. The ad gate before opening a folder goes on at once, and back on the main screen's
 * first page goes through the exit-ad path, which shows no ad and ends the "opened by another app" state, to the
 * dialog that offers more apps or leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {

    @Before
    public void setUp() {
        Device.setUp();
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void adGatesGoOnAtOnceAndBackLeavesThroughTheExitPathWithoutAnAd() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().visible().get();
        ViewPager pager = main.findViewById(R.id.main_view_pager);

        // The folder tab: a tap on a folder passes the feature ad gate and opens it at once.
        main.findViewById(R.id.main_tab_folder).performClick();
        Device.runUntil(() -> folderRow(main, "Trips") != null);
        folderRow(main, "Trips").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("the folder opens at once", open);
        assertEquals(FolderVideoActivity.class.getName(), open.getComponent().getClassName());

        // As when another app opened a video with this app (VideoPlayIntentActivity hands its intent on).
        AdManager.handleViewIntent(new Intent(Intent.ACTION_VIEW));
        assertTrue(AdsController.getInstance().isExternalLaunch());

        // Back from the folder page goes to the first page; back there offers more apps or leaving.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("the exit path ends the external launch", AdsController.getInstance().isExternalLaunch());
        assertNull("no ad screen opens", shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        options.clickOnItem(Arrays.asList(options.getItems()).indexOf(main.getString(R.string.h8_option_exit)));
        assertTrue("leaving closes the app", main.isFinishing());
    }

    /** The row of the folder list that shows the name, or null. */
    private static View folderRow(MainActivity main, String name) {
        VideoFolderFragment2 folders = Device.findFragment(main, VideoFolderFragment2.class);
        if (folders == null || folders.getView() == null) {
            return null;
        }
        RecyclerView list = folders.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
