/*
 * Checks the equalizer screen: turning the equalizer on, picking the rock preset, and turning the
 * bass knob. The first test turns the screen's switch on, picks the preset from a list of shown
 * texts, and checks that the bands move and that the choice is stored in the audio_effects and
 * equalizer_state preferences and in the shared AudioBoostController. The second test sends a
 * down, move and up gesture to the knob and checks the stored bass strength. Band positions are
 * compared through expected, which turns a dB level into a slider position the way the sliders are
 * expected to show it.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.view.RotateStepBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import audio.AudioBoostController;
import audio.EqualizerPresets;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityEqualizerTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void turningTheEqualizerOnAndPickingAPresetStoresItAndMovesTheBands() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityEqualizer.start(host, true);
        ActivityEqualizer screen = Robolectric.buildActivity(ActivityEqualizer.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The switch starts unselected and the five band sliders start disabled, so the equalizer
        // begins off.
        assertFalse(screen.findViewById(R.id.equalizer_box).isSelected());
        assertEquals(5, bands(screen).size());
        assertFalse(bands(screen).get(0).isEnabled());

        // The switch is turned on first; picking the preset only happens after the preset picker
        // is opened by the text layout.
        screen.findViewById(R.id.equalizer_box).performClick();
        screen.findViewById(R.id.equalizer_text_layout).performClick();
        Device.clickShown(screen.getString(R.string.equalizer_preset_rock));
        // Band 2 is the one Rock sets to -1 dB, so the wait ends once the preset has reached the
        // sliders.
        Device.runUntil(() -> bands(screen).get(2).getProgress() == expected(-1, bands(screen).get(2)));

        // Stored where the player's effects read them back.
        android.content.SharedPreferences effects = screen.getSharedPreferences("audio_effects", Context.MODE_PRIVATE);
        // The enabled flag is checked both in the stored preferences and in the live controller.
        assertTrue(effects.getBoolean("equalizer_enabled", false));
        assertTrue(AudioBoostController.getInstance().isEqualizerEnabled());
        assertEquals(screen.getString(R.string.equalizer_preset_rock),
                AudioBoostController.getInstance().getEqualizer().getCurrent().getName());
        // The stored preset index must match the index of the preset the controller now uses.
        assertEquals(AudioBoostController.getInstance().getEqualizer().getCurrent().getIndex(),
                screen.getSharedPreferences("equalizer_state", Context.MODE_PRIVATE).getInt("preset_index", -1));
        assertEquals(screen.getString(R.string.equalizer_preset_rock), ((TextView) screen.findViewById(R.id.equalizer_text)).getText().toString());
        // Rock: +5, +3, -1, +3, +5 dB
        float[] rock = {5, 3, -1, 3, 5};
        // Each band must be enabled and stand at its Rock level converted by expected; the message
        // names the band that differs.
        for (int i = 0; i < rock.length; i++) {
            SeekBar2 band = bands(screen).get(i);
            assertTrue(band.isEnabled());
            assertEquals("band " + i, expected(rock[i], band), band.getProgress());
        }
    }

    /** Turning the bass knob a quarter round stores where it stops, also the last bit before the finger lifts. */
    @Test
    public void theBassKnobStoresWhereItStops() {
        // The controller is a single shared instance, so its equalizer and bass values are saved
        // here and put back in finally, where they would otherwise leak into later tests.
        AudioBoostController effects = AudioBoostController.getInstance();
        boolean wasOn = effects.isEqualizerEnabled();
        float bassBefore = effects.getBassStrength();
        // The equalizer is turned on before the screen opens.
        effects.setEqualizerEnabled(true, false);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityEqualizer.start(host, true);
            ActivityEqualizer screen = Robolectric.buildActivity(ActivityEqualizer.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
            RotateStepBar bass = screen.findViewById(R.id.equalizer_bass_rotate);
            // Bass strength and knob are both reset to 0 so the turn is measured from zero.
            effects.setBassStrength(0, false);
            bass.setProgress(0);
            // Far away points make the turn a clean 45 degrees and then 90 degrees round the knob.
            float x = bass.getWidth() / 2f;
            float y = bass.getHeight() / 2f;
            // With the centre at (x, y), the finger goes down at (x, y - far), straight above it,
            // moves to (x + far, y - far), 45 degrees round, and lifts at (x + far, y), 90 degrees
            // round.
            float far = 100000;
            long now = SystemClock.uptimeMillis();
            bass.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y - far, 0));
            bass.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + far, y - far, 0));
            // The second 45 degrees arrives only with the up event, so the stored value checks
            // that the last part before the finger lifts is kept.
            bass.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + far, y, 0));
            // Runs the main looper for 200 ms so any work posted by the touch events finishes
            // before the value is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

            // A quarter turn from 0 must store 0.5, within 0.001.
            assertEquals(0.5f, effects.getBassStrength(), 0.001f);
        } finally {
            // Runs even when an assert fails, so the shared controller is always restored.
            effects.setBassStrength(bassBefore, false);
            effects.setEqualizerEnabled(wasOn, false);
        }
    }

    /** Where the slider of a band at the given level in dB stands. */
    private static int expected(float level, SeekBar2 band) {
        // The level is converted to a fraction of the slider and scaled to its max, then truncated
        // by the int cast; for example a fraction of 0.45 with a max of 100 gives 45.
        return (int) (EqualizerPresets.toFraction(level) * band.getMax());
    }

    private static List<SeekBar2> bands(ActivityEqualizer screen) {
        // Only attached rows are read, so the list of bands holds the rows currently laid out.
        RecyclerView recycler = screen.findViewById(R.id.equalizer_recycler);
        List<SeekBar2> bands = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            bands.add(recycler.getChildAt(i).findViewById(R.id.equalizer_item_seek));
        }
        return bands;
    }
}
