/*
 * Tests the network-stream screen end to end against a loopback HTTP server. Download saves the
 * served bytes as VideoPlayer/clip.mp4 in the public Downloads folder, and the download screen
 * lists the file. A path the server can't serve ends as a failed task that the downloading tab
 * reports. Play opens the video player on the typed URL. setUp writes a 300 KB seeded random clip
 * to a temporary file and serves it. tearDown closes any player screen a test left open, closes
 * the server and clears the device state.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.video.entity.DownloadFile;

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
import java.util.Random;

import app.download.DownloadDataProvider;
import app.download.DownloadProgressFragment;
import app.download.DownloadProgressFragment2;
import app.player.PlayerController;
import testutil.Device;
import testutil.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityNetWorkTest {
    private LoopbackServer server;
    private byte[] clip;
    private String url;
    /**
     * Set only by the play test, so tearDown can pause, stop and destroy the player it opened.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() throws IOException {
        Device.setUp();
        // The stream: a local file served over plain HTTP on loopback.
        clip = new byte[300 * 1024];
        // A fixed seed gives the same bytes on every run, and random content makes the later byte
        // comparison catch a truncated or altered copy.
        new Random(7).nextBytes(clip);
        File source = File.createTempFile("clip", ".mp4");
        // The JVM removes the temporary file when it exits.
        source.deleteOnExit();
        Files.write(source.toPath(), clip);
        server = new LoopbackServer();
        // serve returns the full URL for the path; the tests type it in and later look the task up
        // by it.
        url = server.serve("/videos/clip.mp4", source, "video/mp4");
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            // Runs the lifecycle in the order Android would use, so the player is shut down before
            // the next test.
            playerScreen.pause().stop().destroy();
        }
        server.close();
        Device.clear();
    }

    /** The screen as the home screen's "network stream" entry opens it, with the URL typed in. */
    private ActivityNetWork openWithUrl(String typed) {
        ActivityNetWork screen = Robolectric.buildActivity(ActivityNetWork.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.tv_download)).setText(typed);
        return screen;
    }

    @Test
    public void downloadSavesTheStreamInTheDownloadFolderAndTheDownloadScreenListsIt() throws IOException {
        // The spaces around the URL show that the screen trims the input, since the task is then
        // found under the bare URL.
        ActivityNetWork screen = openWithUrl(" " + url + " ");
        screen.findViewById(R.id.ll_download).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("download opens the download list", next);
        assertEquals(ActivityDownload.class.getName(), next.getComponent().getClassName());
        ActivityDownload downloads = Robolectric.buildActivity(ActivityDownload.class, next).setup().get();

        Device.runUntil(() -> {
            // findTask returns null until the download is registered, hence the null check inside
            // the poll.
            DownloadFile task = DownloadDataProvider.findTask(url);
            return task != null && task.getDownloadState() == DownloadDataProvider.STATE_FINISHED;
        });
        // The saved name is clip.mp4, the URL's last path segment, inside a VideoPlayer folder in
        // the public Downloads directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "VideoPlayer/clip.mp4");
        assertTrue("the file is in the download folder", saved.isFile());
        // Matching all 300 KB of the source shows the whole stream arrived, not only a file with
        // the right name.
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));

        // The finished tab lists the downloaded video.
        Device.runUntil(() -> finishedTabShows(downloads, "clip"));
        assertTrue("the finished tab lists the download", finishedTabShows(downloads, "clip"));
    }

    @Test
    public void aDownloadTheServerCannotServeFailsAndTheListSaysSo() {
        // Builds an address on the same server for a path that was never served.
        String missing = server.url("/videos/gone.mp4");
        ActivityNetWork screen = openWithUrl(missing);
        screen.findViewById(R.id.ll_download).performClick();
        ActivityDownload downloads = Robolectric.buildActivity(ActivityDownload.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        Device.runUntil(() -> DownloadDataProvider.findTask(missing).getDownloadState() == DownloadDataProvider.STATE_FAILED);
        assertEquals(DownloadDataProvider.STATE_FAILED, DownloadDataProvider.findTask(missing).getDownloadState());
        // A failed download must leave no file under its name in the download folder.
        assertFalse("nothing is saved", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "VideoPlayer/gone.mp4").exists());
        // The failure is checked through the screen's own string resource, so the check follows
        // the current locale.
        String failed = downloads.getString(R.string.download_failed);
        Device.runUntil(() -> progressTabShows(downloads, failed));
        assertTrue("the downloading tab shows the failure", progressTabShows(downloads, failed));
    }

    @Test
    public void playOpensTheVideoPlayerOnTheStream() {
        // ShadowMediaPlayer can only prepare a data source that has media info registered, here a
        // 30000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityNetWork screen = openWithUrl(url);
        screen.findViewById(R.id.ll_play).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("play opens a screen", next);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        playerScreen = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        // Playback begins after the player prepares, so the test polls isPlaying2 instead of
        // asserting right after setup.
        Device.runUntil(() -> PlayerController.getInstance().isPlaying2());
        assertEquals(url, PlayerController.getInstance().getCurrentItem().getPath());
        assertTrue("the stream plays", PlayerController.getInstance().isPlaying2());
    }

    /**
     * DownloadProgressFragment2 is the downloading tab, where the failure shows, and
     * DownloadProgressFragment is the finished tab; both checks return false until the fragment
     * and its view exist.
     */
    private static boolean progressTabShows(ActivityDownload screen, String text) {
        DownloadProgressFragment2 progress = Device.findFragment(screen, DownloadProgressFragment2.class);
        return progress != null && progress.getView() != null && Device.texts(progress.getView()).contains(text);
    }

    private static boolean finishedTabShows(ActivityDownload screen, String title) {
        DownloadProgressFragment finished = Device.findFragment(screen, DownloadProgressFragment.class);
        return finished != null && finished.getView() != null && Device.texts(finished.getView()).contains(title);
    }
}
