/*
 * Robolectric test of the video player's equalizer panel. It plays the beach video, enables the
 * equalizer from the menu and picks the classical preset chip. It then checks
 * AudioBoostController's live state and the two SharedPreferences files that hold that state for
 * the next start. setUp and tearDown follow the bookmark panel test, and the player screen is
 * destroyed only when a test set it.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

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

import audio.AudioBoostController;
import testutil.Device;
import testutil.VideoScreens;

/** Job 15: the audio effects of the video player, from the player's menu. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerOverlayTest {
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() {
        VideoScreens.setUp();
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            playerScreen.pause().stop().destroy();
        }
        Device.clear();
    }

    @Test
    public void enablingTheEqualizerAndPickingAPresetIsStored() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        // Checking that the equalizer starts disabled means the later enabled check shows the
        // effect of the click, not leftover state.
        assertFalse(AudioBoostController.getInstance().isEqualizerEnabled());

        VideoScreens.clickMenuEntry(player, player.getString(R.string.equalizer));
        View enable = player.findViewById(R.id.equalizer_box);
        assertNotNull("the equalizer panel shows", enable);
        enable.performClick();
        String classical = player.getString(R.string.equalizer_preset_classical);
        // Chips are looked up by the localized preset name, and the wait covers the list being
        // filled after the box is clicked.
        Device.runUntil(() -> chip(player, classical) != null);
        chip(player, classical).performClick();
        // The test waits on the controller's current preset name rather than on the click itself,
        // so the asserts below read state the click has already changed.
        Device.runUntil(() -> classical.equals(AudioBoostController.getInstance().getEqualizer().getCurrent().getName()));

        assertTrue(AudioBoostController.getInstance().isEqualizerEnabled());
        assertEquals(classical, AudioBoostController.getInstance().getEqualizer().getCurrent().getName());
        // Kept for the next start of the app.
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("audio_effects", Context.MODE_PRIVATE).getBoolean("equalizer_enabled", false));
        SharedPreferences state = app.getSharedPreferences("equalizer_state", Context.MODE_PRIVATE);
        // The stored preset_index must equal the controller's index; the default of -1 makes a
        // missing key fail unless the index itself is -1.
        assertEquals(AudioBoostController.getInstance().getEqualizer().getPresetIndex(), state.getInt("preset_index", -1));
    }

    /** The chip of the effect row that shows the name, or null. */
    private static View chip(VideoPlayActivity player, String name) {
        RecyclerView effects = player.findViewById(R.id.effect_recycler);
        if (effects == null) {
            return null;
        }
        // Returns the first laid-out row whose texts include the name, or null when the list is
        // absent or no row shows it yet.
        for (int i = 0; i < effects.getChildCount(); i++) {
            if (Device.texts(effects.getChildAt(i)).contains(name)) {
                return effects.getChildAt(i);
            }
        }
        return null;
    }
}
