/*
 * Opens the player on a video through VideoScreens and walks its overlay, its more menu, the sleep
 * timer and three menu panels; a second test shows eighteen dialogs one after another over the
 * player. For each screen, assertControlsShown walks the shown view tree through collectFaults,
 * which notes every control that has no size or has neither text nor icon. labelled searches a
 * control and its children for such a label. All faults of one screen are gathered before failing,
 * so a single run names every bad control. Dialogs are shown and dismissed one at a time with the
 * main looper idled between, so each check sees only its own window.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.BaseSeekBar;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.player.PlayerController;
import app.video.dialog.AutoPlayDialog;
import app.video.dialog.CutShareDialog;
import app.video.dialog.FloatWindowPermissionDialog;
import app.video.dialog.GestureControlDialog;
import app.video.dialog.GestureControlDialog2;
import app.video.dialog.HideVideoListDialog;
import app.video.dialog.LocalSubtitleSearchDialog;
import app.video.dialog.PlaybackDisplayDialog;
import app.video.dialog.RenameFolderDialog;
import app.video.dialog.SleepTimerDialog;
import app.video.dialog.SubtitleSettingDialog;
import app.video.dialog.UsbPermissionDialog;
import app.video.dialog.VideoCutProgressDialog;
import app.video.dialog.VideoDetailsDialog;
import app.video.dialog.VideoInfoDialog;
import app.video.dialog.VideoQueueDialog;
import app.video.dialog.VideoRenameDialog;
import base.AllFilePermissionDialog;
import mode.PlayModeIcons;
import testutil.Device;
import testutil.VideoScreens;
import video.dialog.LinkDetectedDialog;

/**
 * The video player's screens, panels and dialogs as they open: every control their code uses is
 * of the type it expects, has a size and shows a label or an icon, and the menu's groups hold the
 * choices the menu reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLayoutsTest {
    /**
     * Kept in a field so tearDown can take the player down even when a test fails midway.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() {
        VideoScreens.setUp();
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            // Pause, stop and destroy, in lifecycle order, so the player does not outlive its
            // test.
            playerScreen.pause().stop().destroy();
        }
        Device.clear();
    }

    @Test
    public void theOverlayTheMenuAndItsPanelsShowEveryControl() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        View settings = player.findViewById(R.id.video_overlay_setting);
        // The first tap, with the idle after it, leaves the overlay showing for its check; the
        // second tap further down opens the more menu.
        settings.performClick();
        idle();
        assertControlsShown("overlay", player.findViewById(R.id.video_overlay_view));
        // A volume-up key press must bring up the level bar.
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertTrue("the volume keys show the level bar", player.findViewById(R.id.video_play_tip_progress).isShown());

        settings.performClick();
        // The menu's content is filled in after the tap, so the test waits for its repeat-mode
        // group to appear.
        Device.runUntil(() -> player.findViewById(R.id.player_repeat_mode_group) != null);
        assertControlsShown("menu", player.findViewById(R.id.video_player_more_fragment));
        assertEquals(8, ((ViewGroup) player.findViewById(R.id.player_ratio_group)).getChildCount());
        assertEquals(2, ((ViewGroup) player.findViewById(R.id.player_decoder_group)).getChildCount());
        SingleSelectGroup modes = player.findViewById(R.id.player_repeat_mode_group);
        assertEquals(5, modes.getChildCount());
        // The last of the five modes must set the controller's play mode to shuffle.
        modes.getChildAt(4).performClick();
        assertEquals(PlayModeIcons.SHUFFLE, PlayerController.getInstance().getPlayMode());

        player.findViewById(R.id.play_setting_sleep_timer).performClick();
        Device.runUntil(() -> Device.findFragment(player, SleepTimerDialog.class) != null);
        SleepTimerDialog sleep = Device.findFragment(player, SleepTimerDialog.class);
        assertDialogShown(sleep);
        sleep.dismiss();

        // Each pair is a menu entry's text and a view id that appears once that entry's panel
        // opens; back closes the panel before the next entry.
        int[][] panels = {{R.string.subtitle, R.id.subtitle_local}, {R.string.equalizer, R.id.equalizer_box},
                {R.string.play_bookmark, R.id.ll_add}};
        for (int[] panel : panels) {
            VideoScreens.clickMenuEntry(player, player.getString(panel[0]));
            assertNotNull(player.getString(panel[0]) + " opens its panel", player.findViewById(panel[1]));
            // The whole content view is checked, because the panel opens inside the player's own
            // window.
            assertControlsShown(player.getString(panel[0]), player.findViewById(android.R.id.content));
            player.onBackPressed();
            idle();
        }
    }

    @Test
    public void theVideoDialogsShowEveryControl() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "hills");
        VideoPlayActivity player = playerScreen.get();
        MediaItem item = PlayerController.getInstance().getCurrentItem();
        // A folder set built by hand around the hills file's folder, for the dialogs that take
        // folders.
        MediaSet folder = new MediaSet(1, "Trips", 2);
        folder.setPath(VideoScreens.hills.getParent());
        List<MediaSet> folders = new ArrayList<>();
        folders.add(folder);
        ArrayList<MediaItem> videos = new ArrayList<>();
        videos.add(item);

        // Each dialog comes from its factory with the current item, the hand-made folder or a file
        // path.
        DialogFragment[] dialogs = {
                SubtitleSettingDialog.newInstance(item), LocalSubtitleSearchDialog.newInstance(item),
                VideoInfoDialog.newInstance(item), VideoRenameDialog.newInstance(item), VideoQueueDialog.newInstance(),
                GestureControlDialog2.newInstance(), PlaybackDisplayDialog.newInstance(), AutoPlayDialog.newInstance(),
                new FloatWindowPermissionDialog(), UsbPermissionDialog.newInstance(),
                HideVideoListDialog.newInstance(folders), AllFilePermissionDialog.newInstance(),
                GestureControlDialog.newInstance(), VideoDetailsDialog.newInstance(videos),
                RenameFolderDialog.newInstance(folder), LinkDetectedDialog.newInstance("https://videos.example/a.mp4"),
                CutShareDialog.newInstance(VideoScreens.hills.getPath()), VideoCutProgressDialog.newInstance()};
        for (DialogFragment dialog : dialogs) {
            // A null tag is enough, since the loop holds each dialog instance itself.
            dialog.show(player.getSupportFragmentManager(), null);
            // Idling runs the pending fragment transaction, so getDialog has a window to walk.
            idle();
            assertDialogShown(dialog);
            dialog.dismiss();
            // Idling after dismiss removes the old window before the next dialog is shown.
            idle();
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, including pending fragment transactions and
        // posted layout work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertDialogShown(DialogFragment dialog) {
        assertNotNull(dialog.getClass().getSimpleName() + " shows", dialog.getDialog());
        // The decor view is walked, so the dialog's whole window is checked.
        assertControlsShown(dialog.getClass().getSimpleName(), dialog.getDialog().getWindow().getDecorView());
    }

    /**
     * Fails unless each shown control of the tree (a view the code listens to, a seek bar or a text
     * field) has a size, and a text, an icon or a labelled child. A bare View that closes a panel
     * when its free space is tapped counts as no control.
     */
    private static void assertControlsShown(String where, View root) {
        assertNotNull(where + " shows", root);
        List<String> faults = new ArrayList<>();
        collectFaults(root, faults);
        assertTrue(where + ": " + faults, faults.isEmpty());
    }

    private static void collectFaults(View view, List<String> faults) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A view with a click listener counts as a control, and so do seek bars and text fields
        // even without one.
        boolean control = view.hasOnClickListeners() || view instanceof BaseSeekBar || view instanceof EditText;
        // A plain View is left out by its exact class; any subclass of View with a listener is
        // still checked.
        if (control && view.getClass() != View.class) {
            // A view without an id is named by its class; two such views give the same name in the
            // report.
            String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
            // Size is checked first; a control with no size reports only that, not a missing label
            // as well.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                faults.add(name + " has no size");
            } else if (!(view instanceof BaseSeekBar || view instanceof EditText || labelled(view))) {
                faults.add(name + " has no label or icon");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectFaults(group.getChildAt(i), faults);
            }
        }
    }

    private static boolean labelled(View view) {
        // A hidden child cannot label its parent.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView) {
            // An empty text counts as no label.
            return ((TextView) view).getText().length() > 0;
        }
        if (view instanceof ImageView) {
            // An image counts if it has either a drawable or a background.
            return ((ImageView) view).getDrawable() != null || view.getBackground() != null;
        }
        // A group is labelled as soon as any one of its shown descendants is.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (labelled(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        // Any other view, such as a bare View, is never a label.
        return false;
    }
}
