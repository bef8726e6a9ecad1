/*
 * Drives the player's subtitle panel. setUp writes a two-cue SRT file beside the beach video and
 * grants all-files access. The first test opens the panel from the player menu, picks the file in
 * the local browser and seeks to check which cue text the subtitle view shows. Typing an offset in
 * seconds into the panel's field moves the cues, which is checked by seeking inside and outside
 * the shifted window. The second test checks that a typed offset of -.5 is stored on the current
 * item as -500 ms.
 */
package com.prisario.mediaplayer.subtitle.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.player.PlayerController;
import app.video.dialog.LocalSubtitleSearchDialog;
import testutil.Device;
import testutil.VideoScreens;

/** Job 13: a subtitle file picked for the playing video, shown at its times and shifted by the offset. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleViewTest {
    /**
     * Kept in a field so tearDown can close the player even when a test fails partway.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() throws IOException {
        VideoScreens.setUp();
        // Beside the video, under a name the player does not pick up by itself.
        File srt = new File(VideoScreens.beach.getParentFile(), "beach subtitles.srt");
        // Cue 1 runs from 10 to 14 s and cue 2 from 20 to 22 s. The file is written as UTF-8 and
        // closed by try-with-resources before any test reads it.
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write(("1\n00:00:10,000 --> 00:00:14,000\nHello from the beach\n\n"
                    + "2\n00:00:20,000 --> 00:00:22,000\nWaves\n").getBytes(StandardCharsets.UTF_8));
        }
        // The user allowed access to all files, which the file browser needs.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        // Null when a test failed before the player was opened.
        if (playerScreen != null) {
            playerScreen.pause().stop().destroy();
        }
        Device.clear();
    }

    @Test
    public void aPickedSubtitleShowsAtItsTimeAndTheOffsetShiftsIt() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        SubtitleView subtitles = player.findViewById(R.id.player_subtitle_view);

        VideoScreens.clickMenuEntry(player, player.getString(R.string.subtitle));
        View local = player.findViewById(R.id.subtitle_local);
        assertNotNull("the subtitle panel shows", local);
        local.performClick();
        // The browser fills its list asynchronously, so the row is waited for and looked up again
        // before it is clicked.
        Device.runUntil(() -> fileRow(player, "beach subtitles.srt") != null);
        fileRow(player, "beach subtitles.srt").performClick();
        // The dialog's removal marks the pick as done.
        Device.runUntil(() -> Device.findFragment(player, LocalSubtitleSearchDialog.class) == null);

        // 11 s falls inside the first cue's 10 to 14 s window.
        PlayerController.getInstance().seekTo(11000);
        Device.runUntil(() -> "Hello from the beach".contentEquals(subtitles.getText()));
        assertEquals("Hello from the beach", subtitles.getText().toString());

        // Two seconds later: the cue at 10 s now starts at 12 s.
        ((EditText) player.findViewById(R.id.subtitle_offset_time)).setText("2");
        // A tap beside the panel closes it.
        player.findViewById(R.id.ll_subtitle_root).performClick();
        // Idling the main looper runs the panel's close before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("the panel closes", player.findViewById(R.id.subtitle_offset_time));
        // With the 2 s offset the cue spans 12 to 16 s, so 11 s must now show empty text.
        PlayerController.getInstance().seekTo(11000);
        Device.runUntil(() -> PlayerController.getInstance().getPosition() >= 11000);
        assertEquals("", subtitles.getText().toString());
        // 15.5 s lies inside the shifted 12 to 16 s window but past the original 14 s end, so the
        // shown text proves the shift.
        PlayerController.getInstance().seekTo(15500);
        Device.runUntil(() -> "Hello from the beach".contentEquals(subtitles.getText()));
        assertEquals("Hello from the beach", subtitles.getText().toString());
    }

    @Test
    public void aTypedNegativeOffsetWithoutALeadingZeroIsApplied() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        VideoScreens.clickMenuEntry(player, player.getString(R.string.subtitle));

        ((EditText) player.findViewById(R.id.subtitle_offset_time)).setText("-.5");
        // -.5 seconds becomes -500 ms. The value is read straight after setText with no looper
        // idle, so the field must apply it synchronously.
        assertEquals(-500, PlayerController.getInstance().getCurrentItem().getSubtitleOffset());
    }

    /** The row of the subtitle file browser that shows the name, or null. */
    private static View fileRow(VideoPlayActivity player, String name) {
        LocalSubtitleSearchDialog dialog = Device.findFragment(player, LocalSubtitleSearchDialog.class);
        // Returns null until the dialog exists and has a view, which lets runUntil poll it.
        if (dialog == null || dialog.getView() == null) {
            return null;
        }
        RecyclerView files = dialog.getView().findViewById(R.id.recyclerview);
        // Only the rows currently laid out in the RecyclerView are searched.
        for (int i = 0; i < files.getChildCount(); i++) {
            if (Device.texts(files.getChildAt(i)).contains(name)) {
                return files.getChildAt(i);
            }
        }
        return null;
    }
}
