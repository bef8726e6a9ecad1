/*
 * Robolectric tests of the number-password lock flow. The first test sets a password from the
 * security settings, answers the security question, and then checks that a wrong password keeps
 * the lock screen open while the right one passes. The second test starts from stored preferences
 * and follows the "forgot password" path through the question to the reset screen. Results between
 * screens are handed back by hand with receiveResult. The type helper enters digits by touching
 * the keypad's cell centres.
 */
package com.prisario.music.activity.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mine.videoplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.player.common.VideoPreferences;
import app.standby.ScreenStateTracker;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void numberPasswordIsSetFromSecuritySettingsThenVerified() {
        ScreenStateTracker.lockRequired = false;
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();

        // No number password yet: choosing the number style opens the lock screen, which records one.
        settings.findViewById(R.id.number_lock_style_layout).performClick();
        ShadowActivity.IntentForResult toLock = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), toLock.intent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, toLock.intent).setup().get();
        // The same digits are typed twice to enter and then confirm them; only after that are the
        // password and lock style 1 stored.
        type(lock, "2580");
        type(lock, "2580");
        assertEquals("2580", VideoPreferences.getInstance().getHidePassword());
        assertEquals(1, VideoPreferences.getInstance().getLockStyle());

        // A first password goes on to the security question.
        Intent toQuestion = shadowOf(lock).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), toQuestion.getComponent().getClassName());
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, toQuestion).setup().get();
        ((EditText) question.findViewById(R.id.secrecy_eridtext_02)).setText("blue");
        question.findViewById(R.id.secrecy_button).performClick();
        // Passes the question screen's result code back to the lock screen as its activity result,
        // which finishes the lock screen with OK.
        shadowOf(lock).receiveResult(toQuestion, shadowOf(question).getResultCode(), null);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Once the settings screen receives OK, it marks the number style as selected.
        shadowOf(settings).receiveResult(toLock.intent, Activity.RESULT_OK, null);
        assertTrue(settings.findViewById(R.id.number_lock_style_icon).isSelected());

        // Now the stored password is checked: a wrong one keeps the screen open, the right one passes.
        LockActivity.startVerify(settings, 2020);
        LockActivity check = Robolectric.buildActivity(LockActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        type(check, "1111");
        assertFalse(check.isFinishing());
        assertEquals("2580", VideoPreferences.getInstance().getHidePassword());
        // The keys stay blocked while the error shakes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(check, "2580");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void aForgottenPasswordIsSetAnewOnTheResetScreenAfterTheRightAnswer() {
        // Presets the state the first test leaves behind: number style 1, password "2580", and the
        // question with its answer.
        VideoPreferences.getInstance().setLockStyle(1);
        VideoPreferences.getInstance().setHidePassword("2580");
        VideoPreferences.getInstance().setSecurityQuestion("colour");
        VideoPreferences.getInstance().setSecurityAnswer("blue");
        Activity host = Robolectric.setupActivity(Activity.class);
        LockActivity.startVerify(host, 2020);
        ShadowActivity.IntentForResult toLock = shadowOf(host).getNextStartedActivityForResult();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, toLock.intent).setup().get();

        // "Forgot password" asks the security question.
        lock.findViewById(R.id.forget_password_layout).performClick();
        Intent toQuestion = shadowOf(lock).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), toQuestion.getComponent().getClassName());
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, toQuestion).setup().get();
        ((EditText) question.findViewById(R.id.secrecy_eridtext_02)).setText("blue");
        question.findViewById(R.id.secrecy_button).performClick();
        // The right answer "blue" sends the lock screen on to the reset screen rather than
        // finishing it.
        shadowOf(lock).receiveResult(toQuestion, shadowOf(question).getResultCode(), null);

        // The right answer opens the reset screen, where the new password is entered twice.
        Intent toReset = shadowOf(lock).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), toReset.getComponent().getClassName());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
        type(reset, "1397");
        type(reset, "1397");
        assertTrue(reset.isFinishing());
        assertEquals("1397", VideoPreferences.getInstance().getHidePassword());
        shadowOf(lock).receiveResult(toReset, shadowOf(reset).getResultCode(), null);
        assertTrue("the lock screen lets the user in", lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    /** Taps the digits on the number keypad of the lock screen, as a finger would. */
    static void type(Activity activity, String digits) {
        // Idles first so pending layout work runs; the keypad must have a size before cell
        // positions can be computed.
        shadowOf(getMainLooper()).idle();
        View keys = activity.findViewById(R.id.number_lock_view);
        assertTrue("the keypad is laid out", keys.getWidth() > 0 && keys.getHeight() > 0);
        for (char digit : digits.toCharArray()) {
            // Maps each digit to a cell of a 3-column, 4-row grid: '1' to '9' become cells 0 to 8,
            // and '0' becomes cell 10. For example, '5' is cell 4, which is column 1 and row 1, so
            // the touch lands at x = 1.5 × width / 3 and y = 1.5 × height / 4. '0' lands in the
            // middle column of the bottom row.
            int key = digit == '0' ? 10 : digit - '1';
            float x = (key % 3 + 0.5f) * keys.getWidth() / 3f;
            float y = (key / 3 + 0.5f) * keys.getHeight() / 4f;
            long now = SystemClock.uptimeMillis();
            // A down and an up event at the same point and time form a tap on that cell.
            keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Idles again so work the keypad posts to the main looper runs before the caller makes its
        // checks.
        shadowOf(getMainLooper()).idle();
    }
}
