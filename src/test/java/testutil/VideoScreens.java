package testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.ActivityAddVideoToPlayList;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.activity.video.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.player.PlayerController;
import app.player.common.PermissionUtil;
import ui.video.MediaSelectFragment;
import ui.video.VideoListFragment;

/**
 * The way into the video player that its job tests share: two videos on the device (beach, 60 s,
 * and hills, 90 s, both 1280x720), the launcher, the main screen's video list and the player
 * screen a tap on a video opens.
 */
public final class VideoScreens {
    public static File beach;
    public static File hills;

    private VideoScreens() {
    }

    /** The device with the two videos, the storage permission granted and a player that plays them. */
    public static void setUp() {
        Device.setUp();
        beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        hills = Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        for (File video : new File[]{beach, hills}) {
            DataSource source = DataSource.toDataSource(video.getPath());
            int duration = video == beach ? 60000 : 90000;
            // The platform player under Robolectric plays only sources it was told about.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        }
    }

    /** Starts the app from its launcher; returns the main screen once its list shows both videos. */
    public static MainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().get();
        Device.runUntil(() -> videoRow(main, "beach") != null && videoRow(main, "hills") != null);
        return main;
    }

    /** The row of the main screen's video list that shows the title, or null; the last-played row is none. */
    public static View videoRow(MainActivity main, String title) {
        VideoListFragment list = Device.findFragment(main, VideoListFragment.class);
        if (list == null || list.getView() == null) {
            return null;
        }
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (Device.texts(child).contains(title) && child.findViewById(R.id.last_played_item_root) == null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Taps the video in the main screen's list and starts the screen that the tap opened; returns
     * once the video plays.
     */
    public static ActivityController<VideoPlayActivity> play(MainActivity main, String title) {
        View row = videoRow(main, title);
        assertNotNull(title + " is listed", row);
        row.performClick();
        Device.runUntil(() -> Device.nextStarted(main) != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("tapping a video opens a screen", next);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        Device.runUntil(() -> PlayerController.getInstance().isPlaying2());
        return player;
    }

    /**
     * Opens the player's menu with the overlay's settings button (the first tap only shows the
     * controls) and taps the entry of its grid that shows the text.
     */
    public static void clickMenuEntry(VideoPlayActivity player, String text) {
        View settings = player.findViewById(R.id.video_overlay_setting);
        settings.performClick();
        settings.performClick();
        Device.runUntil(() -> menuEntry(player, text) != null);
        View entry = menuEntry(player, text);
        assertNotNull("the menu shows " + text, entry);
        entry.findViewById(R.id.root).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View menuEntry(VideoPlayActivity player, String text) {
        RecyclerView grid = player.findViewById(R.id.recycler_player_more);
        if (grid == null) {
            return null;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Device.texts(grid.getChildAt(i)).contains(text)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the video picker of the intent, ticks the video with the title on its "all videos"
     * page and confirms.
     */
    public static ActivityAddVideoToPlayList pickVideo(Intent pick, String title) {
        ActivityAddVideoToPlayList picker = Robolectric.buildActivity(ActivityAddVideoToPlayList.class, pick).setup().get();
        ((ViewPager) picker.findViewById(R.id.select_media_view_pager)).setCurrentItem(1);
        Device.runUntil(() -> Device.findFragment(picker, MediaSelectFragment.class) != null
                && Device.texts(Device.findFragment(picker, MediaSelectFragment.class).getView()).contains(title));
        RecyclerView videos = Device.findFragment(picker, MediaSelectFragment.class).getView().findViewById(R.id.recyclerview);
        Device.rowOf(videos, title).performClick();
        picker.findViewById(R.id.select_media_done).performClick();
        return picker;
    }
}
