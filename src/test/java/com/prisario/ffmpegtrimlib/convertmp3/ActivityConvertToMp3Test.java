/*
 * Drives the MP3 conversion screen under Robolectric from start to finish. A 60-second video is
 * added to the fake device and scanned into the library. The shadow media extractor is given an
 * MPEG audio track of known bytes for that path, and the converter is opened with the video's
 * path, an output path and its duration. A drag on the trim view shortens the range before save is
 * clicked. The test waits for the success screen, checks that the written file holds exactly the
 * track bytes, then waits until the library lists the MP3 with half the video's length.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.player.common.OutputPaths;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;
import util.PathUtil;

@RunWith(RobolectricTestRunner.class)
public class ActivityConvertToMp3Test {

    @Before
    public void setUp() {
        // Prepares the fake device before each test; tearDown pairs it with Device.clear.
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void theChosenRangeOfAVideoBecomesAnMp3InTheLibrary() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // 60000 ms is the length the library reports for the video; halving the range later gives
        // the 30000 ms checked at the end.
        File beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        Device.installMediaStore();
        // The scan runs after the media store is installed and before the library lookup below,
        // which needs the video to have been found.
        MediaScanner.getInstance().scan(false);
        // The video carries an MP3 sound track.
        byte[] frames = new byte[4096];
        // Each byte keeps the low 8 bits of its index, so the 4096 bytes cycle through all 256
        // values sixteen times. Any dropped, reordered or truncated byte in the output fails the
        // array comparison.
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) i;
        }
        // Registered under the same path string the converter is given, so the extractor serves
        // this 44100 Hz stereo MPEG track when it opens that file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(beach.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2), frames);
        MediaItem video = MediaLibrary.queryItemByPath(beach.getPath());

        // As the video's menu opens the converter.
        String mp3 = OutputPaths.joinPath(OutputPaths.getOutputDir() + PathUtil.getFileName(video.getPath(), false), "_MP3.mp3");
        // The output path joins the output directory, the video's file name as PathUtil returns it
        // with false, and the _MP3.mp3 suffix. The same string goes to the converter and is later
        // compared with the success screen's FilePath extra. visible() attaches the window so
        // views are laid out and have the width the drag needs.
        ActivityConvertToMp3 convert = Robolectric.buildActivity(ActivityConvertToMp3.class,
                ActivityConvertToMp3.getIntent(app, video.getPath(), mp3, video.getDuration())).setup().visible().get();

        // Drag the end of the range to the middle: the first 30 s.
        View trim = convert.findViewById(R.id.vta_trim_view);
        // Starts one pixel inside the right padding, at the end of the full range, and releases at
        // half the width. For the 60000 ms video this leaves the 30000 ms checked below.
        drag(trim, trim.getWidth() - trim.getPaddingRight() - 1, trim.getWidth() / 2f);
        convert.findViewById(R.id.vta_save).performClick();
        // Saving finishes asynchronously, so the test polls until a started activity is reported
        // for the converter.
        Device.runUntil(() -> Device.nextStarted(convert) != null);

        // getNextStartedActivity removes the recorded intent from the queue, so it is read once
        // and reused to build the success screen.
        Intent success = shadowOf(convert).getNextStartedActivity();
        assertNotNull("the success screen opens", success);
        assertEquals(ActivityConvertSuccess.class.getName(), success.getComponent().getClassName());
        assertEquals(mp3, success.getStringExtra("FilePath"));
        assertTrue(convert.isFinishing());
        assertArrayEquals("the sound track is written", frames, Files.readAllBytes(new File(mp3).toPath()));

        ActivityConvertSuccess done = Robolectric.buildActivity(ActivityConvertSuccess.class, success).setup().visible().get();
        // The library entry is waited for only after the success screen has been created from the
        // intent.
        Device.runUntil(() -> MediaLibrary.queryItemByPath(mp3) != null);
        MediaItem song = MediaLibrary.queryItemByPath(mp3);
        assertNotNull("the mp3 joins the library", song);
        assertTrue(song.isAudio());
        assertEquals(30000, song.getDuration());
        assertTrue(Device.texts(done.getWindow().getDecorView()).contains(new File(mp3).getName()));
    }

    /** Drags a finger across the view from one x to another at mid height. */
    private static void drag(View view, float fromX, float toX) {
        // All three events share the same down time, so the view treats them as one gesture at mid
        // height.
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The move at +50 ms jumps straight to the target x, and the up at +100 ms ends the
        // gesture there with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
