/*
 * Robolectric tests cover the video settings screen. One checks that a switch row flips its stored
 * VideoPreferences value and that the orientation dialog stores the chosen index and shows its
 * label. Another checks that the gesture dialog turns seeking off while volume stays on. Another
 * checks that a video keeps playing through a transient audio focus loss when pause-on-call is
 * off. The last checks that the recently played switch hides the strip of the main screen's more
 * tab. Rows ignore taps for half a second, so each test waits on the wall clock before tapping.
 * The player field is set only by the call test and is released in tearDown.
 */
package com.prisario.music.activity.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.main.MoreFragment;
import app.player.PlayerController;
import app.player.common.PermissionUtil;
import app.player.common.VideoPreferences;
import testutil.Device;
import testutil.VideoScreens;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {

    private ActivityController<VideoPlayActivity> player;

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.pause().stop().destroy();
        }
        Device.clear();
    }

    @Test
    public void aSwitchRowFlipsItsStoredValueAndAChoiceRowStoresTheChosenIndex() {
        // Taken before the host and the settings screen are built, so the half-second wait also
        // counts their setup time.
        long started = System.currentTimeMillis();
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // The rows ignore a tap within half a second of the previous one.
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        // The current value is read instead of assumed, so the test holds whichever default is
        // stored.
        boolean autoPlay = VideoPreferences.getInstance().isAutoPlayNext();
        View autoPlaySwitch = settings.findViewById(R.id.auto_play_switch);
        assertEquals(autoPlay, autoPlaySwitch.isSelected());
        autoPlaySwitch.performClick();
        assertEquals(!autoPlay, VideoPreferences.getInstance().isAutoPlayNext());
        assertEquals(!autoPlay, autoPlaySwitch.isSelected());

        // A new timestamp, because the half-second guard counts from the previous tap.
        long tapped = System.currentTimeMillis();
        Device.runUntil(() -> System.currentTimeMillis() - tapped > 500);
        settings.findViewById(R.id.layout_settings_screen).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertNotNull("the orientation choice opens", choice);
        ListView options = findList(choice.getWindow().getDecorView());
        assertEquals(3, options.getCount());
        // Picks an index that differs from the stored one, so the tap always changes it. For
        // example, a stored 2 picks 1, and a stored 0 or 1 picks 2.
        int index = VideoPreferences.getInstance().getScreenOrientation() == 2 ? 1 : 2;
        // The click needs no row view; the list's item click handler receives the position and the
        // id, both set to index.
        options.performItemClick(null, index, index);
        Device.runUntil(() -> !choice.isShowing());

        assertFalse(choice.isShowing());
        assertEquals(index, VideoPreferences.getInstance().getScreenOrientation());
        // The label shown must be the string at the same index of the orientation array.
        String chosen = settings.getResources().getStringArray(R.array.video_setting_screen_orientation)[index];
        assertEquals(chosen, ((TextView) settings.findViewById(R.id.tv_settings_screen_select)).getText().toString());
    }

    @Test
    public void theGestureRowSwitchesTheSeekGestureOff() {
        VideoSettingsActivity settings = open();
        settings.findViewById(R.id.layout_settings_gesture_control_volume_brightness).performClick();
        // Idling the main looper lets the dialog show before its decor view is read.
        shadowOf(getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View seek = dialog.findViewById(R.id.image_seek);
        assertNotNull("the gesture choices show", seek);
        // Seeking must start both visible and on, so the single tap turns it off.
        assertTrue(seek.isShown() && seek.isSelected());
        seek.performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(VideoPreferences.getInstance().isEnableGestureControlSeek());
        // Only the seek choice changes; volume control stays on.
        assertTrue(VideoPreferences.getInstance().isEnableGestureControlVolume());
    }

    @Test
    public void withPauseOnPhoneCallOffAVideoPlaysOnThroughACall() {
        // Runs after the @Before Device.setUp, so the videos VideoScreens needs are in place
        // before the main screen opens.
        VideoScreens.setUp();
        VideoSettingsActivity settings = open();
        settings.findViewById(R.id.phone_call_switch).performClick();
        assertFalse(VideoPreferences.getInstance().isPhoneCall());
        settings.finish();

        player = VideoScreens.play(VideoScreens.openMain(), "beach");
        // The phone rings: the call takes the audio focus for a while.
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The ringtone mode is set before the focus loss, as during a ringing call.
        audio.setMode(AudioManager.MODE_RINGTONE);
        // The last focus request is the player's, and calling its listener with
        // AUDIOFOCUS_LOSS_TRANSIENT acts as the call taking focus.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Idling runs any posted work, so a pause would have taken effect before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue("the video plays on", PlayerController.getInstance().isPlaying2());
    }

    @Test
    public void recentlyPlayedOffHidesTheStripOfTheMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        // Taken before MainActivity starts; the half-second wait before tapping the switch counts
        // from here.
        long started = System.currentTimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_more).performClick();
        Device.runUntil(() -> Device.findFragment(main, MoreFragment.class) != null);
        View more = Device.findFragment(main, MoreFragment.class).getView();
        View strip = more.findViewById(R.id.recyclerView);
        View placeholder = more.findViewById(R.id.default_img);
        // The strip shows what was played, or its placeholder when nothing was.
        Device.runUntil(() -> strip.isShown() || placeholder.isShown());
        assertTrue(strip.isShown() || placeholder.isShown());

        more.findViewById(R.id.layout_setting).performClick();
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.recent_play_on_page_switch).performClick();
        // The switch acts on the more tab that is already open, so the test waits until neither
        // the strip nor its placeholder is shown.
        Device.runUntil(() -> !strip.isShown() && !placeholder.isShown());

        assertFalse(strip.isShown());
        assertFalse(placeholder.isShown());
    }

    /** Opens the settings screen; returns once its rows take taps (half a second after the start). */
    private static VideoSettingsActivity open() {
        // The timestamp comes before the launch, so the returned screen already accepts taps.
        long started = System.currentTimeMillis();
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        return settings;
    }

    /**
     * A depth-first search in child order returns the first ListView found, or null if there is
     * none; the dialog's list is found this way because no id is used for it.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
