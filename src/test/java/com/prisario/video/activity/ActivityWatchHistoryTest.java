/*
 * Tests the watch history list. A stream played from the network screen is listed there and can be
 * deleted in edit mode after a confirmation dialog. A row still selected from an earlier edit is
 * counted once when long-pressed again. setUp serves a 64 KB file over a loopback server and
 * registers media info for its URL, so the player can open it. Entries are stored through
 * WatchHistoryDataProvider, and the second test removes what it added in a finally block.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import history.WatchHistoryDataProvider;
import testutil.Device;
import testutil.LoopbackServer;
import video.dialog.DeleteHistoryConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityWatchHistoryTest {
    private LoopbackServer server;
    private String url;
    /**
     * Non-null only while a player is open, so tearDown shuts it down if an assertion fails first.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() throws IOException {
        Device.setUp();
        File source = File.createTempFile("evening", ".mp4");
        source.deleteOnExit();
        Files.write(source.toPath(), new byte[64 * 1024]);
        server = new LoopbackServer();
        url = server.serve("/live/evening.mp4", source, "video/mp4");
        // Without media info for this URL the shadow player can't prepare it; the entry gives
        // 30000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            playerScreen.pause().stop().destroy();
        }
        server.close();
        Device.clear();
    }

    /**
     * A stream played from the network screen is listed in the watch history that the screen's
     * history preview opens; edit mode there selects it and deletes it.
     */
    @Test
    public void aPlayedStreamIsListedAndEditModeDeletesIt() {
        ActivityNetWork network = Robolectric.buildActivity(ActivityNetWork.class, new Intent()).setup().get();
        ((EditText) network.findViewById(R.id.tv_download)).setText(url);
        network.findViewById(R.id.ll_play).performClick();
        Intent play = shadowOf(network).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player is opened and closed at once, because the test needs only the visit recorded,
        // not playback.
        playerScreen = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        playerScreen.pause().stop().destroy();
        // Cleared after the shutdown above, so tearDown doesn't destroy the same player twice.
        playerScreen = null;

        // watch_title_parent is the history preview on the network screen.
        network.findViewById(R.id.watch_title_parent).performClick();
        Intent next = shadowOf(network).getNextStartedActivity();
        assertNotNull("the history preview opens the watch history", next);
        assertEquals(ActivityWatchHistory.class.getName(), next.getComponent().getClassName());
        ActivityWatchHistory history = Robolectric.buildActivity(ActivityWatchHistory.class, next).setup().get();
        Device.runUntil(() -> row(history, "evening.mp4") != null);
        View row = row(history, "evening.mp4");
        assertNotNull("the played stream is listed", row);
        // The title evening.mp4 comes from the served path, and the row also shows the full URL.
        assertTrue(Device.texts(row).contains(url));

        history.findViewById(R.id.main_title_image_edit).performClick();
        // Idling lets edit mode take effect before the row is clicked, so the click selects the
        // row.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(history, "evening.mp4").performClick();
        history.findViewById(R.id.iv_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The confirmation is a fragment, so it is looked up among the activity's fragments.
        DeleteHistoryConfirmDialog confirm = Device.findFragment(history, DeleteHistoryConfirmDialog.class);
        assertNotNull("delete asks first", confirm);
        confirm.getView().findViewById(R.id.dialog_button_ok).performClick();

        Device.runUntil(() -> row(history, "evening.mp4") == null);
        assertEquals("the entry is no longer listed", null, row(history, "evening.mp4"));
        assertTrue("the empty list says so", Device.texts(history.getWindow().getDecorView())
                .contains(history.getString(R.string.video_no_watch_history)));
        // An empty load shows the delete reached storage, not only the list on screen.
        assertTrue("the entry is deleted", WatchHistoryDataProvider.loadWatchItems(false).isEmpty());
    }

    /** A long press on a row kept selected from an earlier edit counts it once. */
    @Test
    public void aSecondLongPressOnAKeptPickCountsItOnce() {
        // Added straight to the provider, so this test needs neither the network screen nor a
        // player.
        WatchHistoryDataProvider.add(url, "evening.mp4");
        try {
            ActivityWatchHistory history = Robolectric.buildActivity(ActivityWatchHistory.class, new Intent()).setup().get();
            Device.runUntil(() -> row(history, "evening.mp4") != null);
            // The first long press selects the row; back then leaves edit mode, and the test name
            // says the pick is kept.
            row(history, "evening.mp4").performLongClick();
            history.onBackPressed();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            row(history, "evening.mp4").performLongClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();

            // select_medias formatted with 1; a count of 2 would mean the kept pick had been added
            // a second time.
            assertTrue(Device.texts(history.getWindow().getDecorView()).contains(history.getString(R.string.select_medias, 1)));
        } finally {
            // Runs even when the assertion fails, so the entry can't show up in later tests.
            WatchHistoryDataProvider.delete(WatchHistoryDataProvider.loadWatchItems(false));
        }
    }

    /** The row of the history list that shows the text, or null. */
    private static View row(ActivityWatchHistory history, String text) {
        RecyclerView list = history.findViewById(R.id.recyclerview);
        // A list that is not shown counts as having no rows, which the delete test relies on once
        // the history is empty.
        if (!list.isShown()) {
            return null;
        }
        // Only the children the RecyclerView has laid out are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
