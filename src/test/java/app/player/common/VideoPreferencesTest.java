/*
 * Checks that building VideoPreferences moves two old values in the videoplayer_preference file to
 * where its getters return them, and removes the old keys along with key_video_sort.
 */
package app.player.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class VideoPreferencesTest {

    @Test
    public void legacyLockSettingsMoveToTheirCurrentKeysAndTheOldKeysGo() {
        // Registers the application context before VideoPreferences is built.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        SharedPreferences file = RuntimeEnvironment.getApplication()
                .getSharedPreferences("videoplayer_preference", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before the object is constructed.
        file.edit().putString("key_safe_password_num", "1234").putInt("key_lock_style_value", 2)
                .putString("key_video_sort", "name").commit();

        // Nothing else runs between construction and the checks, so construction alone must carry
        // out the move.
        VideoPreferences preferences = new VideoPreferences();

        assertEquals("1234", preferences.getHidePassword());
        assertEquals(2, preferences.getLockStyle());
        assertFalse(file.contains("key_safe_password_num"));
        assertFalse(file.contains("key_lock_style_value"));
        // This old key is removed without any getter checking its value.
        assertFalse(file.contains("key_video_sort"));
    }
}
