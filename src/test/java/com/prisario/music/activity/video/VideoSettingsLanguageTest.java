/*
 * Checks, under a French locale, that the video settings' English switch both stores the
 * preference and brings the screen back in English, and that an English choice already stored
 * applies when the screen first opens. The preference lives in a shared VideoPreferences instance,
 * so setUp clears it before each test. The settings screen is always started through a plain host
 * activity, and the intent that launch produced is what builds it.
 */
package com.prisario.music.activity.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.SettingActivity;
import com.mine.videoplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.player.common.VideoPreferences;
import testutil.Device;

/** The "use English" switch of the video settings on a phone set to French. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class VideoSettingsLanguageTest {

    @Before
    public void setUp() {
        Device.setUp();
        // Every test starts from the French default, so the first test's checks on "fr" and an
        // unselected switch hold whatever an earlier test stored.
        VideoPreferences.getInstance().setUseEnglishLanguage(false);
    }

    @Test
    public void theSwitchStoresUseEnglishAndTheScreenComesBackInEnglish() {
        long started = System.currentTimeMillis();
        Activity host = Robolectric.setupActivity(Activity.class);
        // AndroidUtil.start launches through the host, and getNextStartedActivity reads back the
        // intent it produced, so the screen is built from that launch intent rather than from a
        // blank one.
        AndroidUtil.start(host, VideoSettingsActivity.class);
        ActivityController<VideoSettingsActivity> controller = Robolectric.buildActivity(
                VideoSettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        VideoSettingsActivity settings = controller.get();
        assertEquals("fr", language(settings));
        assertFalse(VideoPreferences.getInstance().isUseEnglishLanguage());
        assertFalse(settings.findViewById(R.id.image_language_switch).isSelected());

        // The settings rows ignore a tap within half a second of the previous one, as the update
        // test notes, so this waits more than 500 ms from the start of the test before clicking.
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.image_language_switch).performClick();
        // Idling the main looper runs the work posted by the click, including the recreation that
        // the following checks expect.
        shadowOf(getMainLooper()).idle();

        assertTrue(VideoPreferences.getInstance().isUseEnglishLanguage());
        // get() is called again because recreation replaces the activity the controller holds,
        // while settings still refers to the French instance.
        VideoSettingsActivity recreated = controller.get();
        assertNotSame("the screen is recreated", settings, recreated);
        assertEquals("en", language(recreated));
        assertTrue(recreated.findViewById(R.id.image_language_switch).isSelected());
        // The music settings' "Use English" row shows the same choice.
        SettingActivity music = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(music.findViewById(R.id.preference_use_english).isSelected());
    }

    @Test
    public void englishChosenInAnEarlierRunHoldsForTheScreensOfThisOne() {
        VideoPreferences.getInstance().setUseEnglishLanguage(true);
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        assertEquals("en", language(settings));
        assertTrue(settings.findViewById(R.id.image_language_switch).isSelected());
    }

    private static String language(Activity activity) {
        // Reads the first locale of the activity's own resources, which shows the language the
        // screen applied to itself, not only the fr-rFR qualifier.
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
