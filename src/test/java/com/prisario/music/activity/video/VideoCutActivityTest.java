/*
 * Tests the video cutter from its launch to the written file. One test drags the range's right
 * handle to the middle, confirms the name dialog and expects a new file in the save folder, then
 * the share dialog and a library entry. The other deletes the source before confirming and expects
 * the error toast, with the progress dialog gone. openCutter scans the video, gives Robolectric's
 * media player its length and waits for the save button to enable. DeviceMediaScanner replaces
 * MediaScannerConnection for every test here, so a file the cutter asks to have scanned is listed
 * in the media store.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.player.common.RequestCodes;
import app.player.common.TimeFormatter;
import app.video.dialog.CutShareDialog;
import app.video.dialog.CutVideoDialog;
import app.video.dialog.VideoCutProgressDialog;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoCutActivityTest.DeviceMediaScanner.class)
public class VideoCutActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void cuttingTheChosenRangeWritesANewVideoThatJoinsTheLibrary() throws IOException {
        File beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        VideoCutActivity cut = openCutter(beach);
        View save = cut.findViewById(R.id.title_save);

        // Drag the right handle to the middle: the first 30 s are kept.
        View range = cut.findViewById(R.id.video_cut_range_view);
        // From two pixels inside the right edge to half the width; with the 60000 ms video the
        // kept range is 0 to 30 s, which select_time must show.
        drag(range, range.getWidth() - 2, range.getWidth() / 2f);
        assertTrue(((TextView) cut.findViewById(R.id.select_time)).getText().toString()
                .contains(TimeFormatter.formatDuration(30000)));

        save.performClick();
        Device.runUntil(() -> Device.findFragment(cut, CutVideoDialog.class) != null);
        CutVideoDialog name = Device.findFragment(cut, CutVideoDialog.class);
        name.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The test expects the name Cut_, then the source's name, then _1, in
        // RequestCodes.savePath.
        File out = new File(RequestCodes.savePath, "Cut_beach_1.mp4");
        Device.runUntil(() -> Device.findFragment(cut, CutShareDialog.class) != null);

        assertNotNull("the cut is told done", Device.findFragment(cut, CutShareDialog.class));
        assertTrue("the cut is written", out.isFile());
        // The test expects the written file to be an exact byte copy of the source for this cut.
        assertArrayEquals(Files.readAllBytes(beach.toPath()), Files.readAllBytes(out.toPath()));
        Device.findFragment(cut, CutShareDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Confirming the share dialog must close the cutter.
        assertTrue(cut.isFinishing());

        // The library lists it at once, without a new scan.
        assertNotNull(MediaLibrary.queryItemByPath(out.getPath()));
    }

    @Test
    public void aFailedCutClosesItsProgressAndSaysSo() {
        File beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        VideoCutActivity cut = openCutter(beach);
        cut.findViewById(R.id.title_save).performClick();
        Device.runUntil(() -> Device.findFragment(cut, CutVideoDialog.class) != null);
        // The video is gone when the cut starts.
        assertTrue(beach.delete());
        Device.findFragment(cut, CutVideoDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();

        Device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(cut.getString(R.string.video_cut_error), ShadowToast.getTextOfLatestToast());
        // Null means the progress dialog's fragment has been removed, not just hidden.
        assertNull("the progress closes", Device.findFragment(cut, VideoCutProgressDialog.class));
    }

    /** Opens the cutter on the video, as its menu does, once the video has loaded. */
    private static VideoCutActivity openCutter(File video) {
        // The media store and a scan let queryItemByPath find the item that launch needs.
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);
        // Registers the file with Robolectric's shadow media player as 60000 ms long, so the
        // cutter's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity host = Robolectric.setupActivity(Activity.class);
        VideoCutActivity.launch(host, MediaLibrary.queryItemByPath(video.getPath()));
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        View save = cut.findViewById(R.id.title_save);
        // The test treats the save button being enabled as the sign that the video loaded.
        Device.runUntil(save::isEnabled);
        assertTrue("the video loaded", save.isEnabled());
        return cut;
    }

    /** Drags a finger across the view from one x to another at mid height. */
    private static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The three events share one down time and rise in event time; the view sees a single jump
        // from fromX to toX, with no steps between.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The device's media scanner: lists each scanned file in the media store and reports its uri. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        /**
         * Replaces the static scanFile for every test here, so no real scanner is reached.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                File file = new File(path);
                // The title is the file name with its last extension removed, so Cut_beach_1.mp4
                // becomes Cut_beach_1; the duration is given as 0.
                Device.listVideo(file, file.getName().replaceFirst("\\.[^.]*$", ""), 0);
                // Callers may pass no listener, so the callback is only made when one is given.
                if (callback != null) {
                    // The id part is the path's hash code, so one path always gives the same uri;
                    // it can be negative.
                    callback.onScanCompleted(path, Uri.parse("content://media/external/video/media/" + path.hashCode()));
                }
            }
        }
    }
}
