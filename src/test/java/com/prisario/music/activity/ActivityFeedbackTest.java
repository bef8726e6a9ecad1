/*
 * Follows the feedback entry from the video settings screen into the feedback screen and then to
 * the e-mail chooser it starts. The test types text to switch the submit button on, picks a tag,
 * waits out the one-second tap limit and submits. It then unwraps the chooser's intent and checks
 * its action, recipient, text, category and attachment.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drawable.AdManager;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {

    @Before
    public void setUp() {
        // Each test starts from the state Device.setUp prepares; this class has no tearDown.
        Device.setUp();
        // The launcher sets up the ad library, whose feedback entry opens this screen.
        AdManager.initAds(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typedTextAndChosenTagGoIntoTheEmailChooser() {
        long started = System.currentTimeMillis();
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        // At least 500 ms of wall-clock time pass after the settings screen is built before its
        // feedback entry is tapped.
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.layout_settings_feedback).performClick();
        // The time of this tap is what the one-second wait before submitting is measured from.
        long tapped = System.currentTimeMillis();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The feedback entry must open ActivityFeedback itself.
        assertEquals(ActivityFeedback.class.getName(), next.getComponent().getClassName());

        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, next).setup().get();
        View submit = feedback.findViewById(R.id.feedback_submit);
        EditText input = feedback.findViewById(R.id.feedback_input);
        // "abc " has four characters, three of them letters, and leaves submit disabled.
        input.setText("abc ");
        assertFalse("submit needs five letters", submit.isEnabled());
        input.setText("The video stops after a minute");
        assertTrue(submit.isEnabled());
        tag(feedback, "Lag").performClick();
        Device.runUntil(() -> true);
        // The chosen tag is shown as "#Lag " in the tag display.
        assertEquals("#Lag ", ((TextView) feedback.findViewById(R.id.feedback_tag_display)).getText().toString());

        // Taps within a second of the previous one are ignored.
        Device.runUntil(() -> System.currentTimeMillis() - tapped > 1000);
        // This tap comes more than a second after the settings tap, so it is not ignored.
        submit.performClick();
        Device.runUntil(() -> Device.nextStarted(feedback) != null);

        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertNotNull("the e-mail chooser opens", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT, so the mail fields are read from
        // that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The only recipient is the address from the feedback_email string.
        assertArrayEquals(new String[]{feedback.getString(R.string.feedback_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("The video stops after a minute"));
        // The typed text comes first and the chosen tag ends the mail as its category line.
        assertTrue(text, text.endsWith("Category : Lag"));
        // The recent log travels as an attachment.
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /**
     * Finds the tag whose text equals the given text; a missing tag fails the test with its name,
     * and a child that is not a TextView fails with a ClassCastException.
     */
    private static View tag(ActivityFeedback feedback, String text) {
        ViewGroup tags = feedback.findViewById(R.id.feedback_tags);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (text.contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                return tags.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + text);
    }
}
