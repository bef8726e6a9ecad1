/*
 * Robolectric tests cover building a video playlist. The first creates a list through the name
 * dialog and the picker, then checks the stored contents with MediaLibrary. It also checks that
 * the list's row shows its count, and that opening the list and its more menu leads back to the
 * picker. The second picks a video, recreates the picker and confirms, checking that the earlier
 * pick is still added. Both tests rely on the library state that Device and MediaScanner build,
 * and on the selection that MediaCacheManager keeps between picker instances. Screens are never
 * launched by Robolectric, so each one is built by hand from the intent its predecessor started.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import java.util.List;

import app.dialog.PlaylistNameDialog;
import cache.MediaCacheManager;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;
import testutil.VideoScreens;
import ui.video.MediaSelectFragment;
import ui.video.VideoPlaylistFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayListActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void aNewPlaylistGetsTheChosenVideoAndIsListedWithItsCount() {
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        // The scan loads the added videos into the library before any screen or query reads it.
        MediaScanner.getInstance().scan(false);

        // A bare Activity stands in as the launcher, so the intent that start sends can be
        // captured.
        Activity host = Robolectric.setupActivity(Activity.class);
        VideoPlayListActivity.start(host);
        VideoPlayListActivity lists = Robolectric.buildActivity(VideoPlayListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        VideoPlaylistFragment playlists = Device.findFragment(lists, VideoPlaylistFragment.class);
        assertNotNull(playlists);

        // New list: name it, then the picker opens for it.
        playlists.getView().findViewById(R.id.iv_add_playlist).performClick();
        // The name dialog is shown through the fragment manager, so the test waits for it before
        // reading its views.
        Device.runUntil(() -> Device.findFragment(lists, PlaylistNameDialog.class) != null);
        PlaylistNameDialog nameDialog = Device.findFragment(lists, PlaylistNameDialog.class);
        ((EditText) nameDialog.getDialog().findViewById(R.id.new_playlist_edittext)).setText("Road trip");
        nameDialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Device.runUntil(() -> Device.nextStarted(lists) != null);
        Intent pick = shadowOf(lists).getNextStartedActivity();
        // Confirming a name goes straight to the picker for the new list, without returning to the
        // playlist screen.
        assertEquals(ActivityAddVideoToPlayList.class.getName(), pick.getComponent().getClassName());

        // Pick one video on the "all videos" page and confirm.
        ActivityAddVideoToPlayList picker = VideoScreens.pickVideo(pick, "hills");
        Device.runUntil(picker::isFinishing);
        assertTrue("the picker closes after adding", picker.isFinishing());

        MediaSet roadTrip = null;
        // Every returned set is checked, and the last one named "Road trip" is kept; null means no
        // set by that name was created.
        for (MediaSet set : MediaLibrary.queryMediaSets(1, true, false)) {
            if ("Road trip".equals(set.getName())) {
                roadTrip = set;
            }
        }
        assertNotNull("the playlist was created", roadTrip);
        // Exactly one item, titled "hills", shows that only the picked video was stored.
        List<MediaItem> content = MediaLibrary.queryItems(1, roadTrip, true);
        assertEquals(1, content.size());
        assertEquals("hills", content.get(0).getTitle());

        // The playlist screen lists it with its count.
        RecyclerView list = playlists.getView().findViewById(R.id.recyclerview);
        // The count text is the number, two spaces, then the des_video_count string; for one video
        // that is "1  " followed by that string.
        String count = "1  " + lists.getString(R.string.des_video_count);
        // The list refreshes after the picker closes, so the wait needs both the name and the
        // count text to be present.
        Device.runUntil(() -> Device.texts(list).contains("Road trip") && Device.texts(list).contains(count));
        View row = Device.rowOf(list, "Road trip");
        assertTrue(Device.texts(row).toString(), Device.texts(row).contains(count));

        // A tap opens the playlist; the more button of its title bar opens the list's menu.
        row.performClick();
        Device.runUntil(() -> Device.nextStarted(lists) != null);
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals(VideoPlayListSeconderyActivity.class.getName(), open.getComponent().getClassName());
        VideoPlayListSeconderyActivity playlist = Robolectric.buildActivity(VideoPlayListSeconderyActivity.class, open)
                .setup().get();
        // The more button may not exist right after setup, so it is looked up only once the wait
        // finds it.
        Device.runUntil(() -> playlist.findViewById(R.id.main_title_image_more) != null);
        View more = playlist.findViewById(R.id.main_title_image_more);
        assertNotNull("the title bar shows the more button", more);
        more.performClick();
        Device.clickShown(playlist.getString(R.string.add_videos));
        // This is null if the menu tap started nothing, hence the assertNotNull before its class
        // is read.
        Intent add = shadowOf(playlist).getNextStartedActivity();
        assertNotNull("the menu's add entry opens the picker", add);
        assertEquals(ActivityAddVideoToPlayList.class.getName(), add.getComponent().getClassName());
    }

    @Test
    public void aVideoPickedBeforeTheScreenTurnsIsStillAdded() {
        Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);
        // The set is created directly, which skips the name dialog and the playlist screen.
        MediaSet trip = MediaLibrary.createMediaSet("Road trip", 1);
        // A picker of another test in this class may be left undestroyed, with its picks kept.
        MediaCacheManager.getInstance().clearSelection();
        Activity host = Robolectric.setupActivity(Activity.class);
        ActivityAddVideoToPlayList.start2(host, trip);
        ActivityController<ActivityAddVideoToPlayList> picking = Robolectric.buildActivity(ActivityAddVideoToPlayList.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ((ViewPager) picking.get().findViewById(R.id.select_media_view_pager)).setCurrentItem(1);
        Device.runUntil(() -> Device.findFragment(picking.get(), MediaSelectFragment.class) != null
                && Device.texts(Device.findFragment(picking.get(), MediaSelectFragment.class).getView()).contains("hills"));
        Device.rowOf(Device.findFragment(picking.get(), MediaSelectFragment.class).getView().findViewById(R.id.recyclerview), "hills")
                .performClick();

        // recreate destroys the activity that took the tap and returns a new instance. The done
        // button is tapped on that new instance, so the pick must survive the recreation.
        ActivityAddVideoToPlayList picker = picking.recreate().get();
        picker.findViewById(R.id.select_media_done).performClick();
        Device.runUntil(picker::isFinishing);
        // One item, "hills", proves that the pick made before recreation was kept and stored in
        // the set.
        List<MediaItem> content = MediaLibrary.queryItems(1, trip, true);
        assertEquals(1, content.size());
        assertEquals("hills", content.get(0).getTitle());
    }
}
