package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.LocalAudioFragment;
import app.player.common.AppSettings;
import app.player.common.PermissionUtil;
import testutil.Device;

/** The music settings, opened from the playlists page's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void switchRowsShowAndFlipTheirStoredValues() {
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.main_tab_music).performClick();
        LocalAudioFragment audio = Device.findFragment(main, LocalAudioFragment.class);
        ((ViewPager) audio.getView().findViewById(R.id.pager)).setCurrentItem(5);
        Device.runUntil(() -> shownMore(audio.getView()) != null);
        shownMore(audio.getView()).performClick();
        Device.clickShown(main.getString(R.string.video_left_menu_setting));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // Gapless playback: the row shows what the player reads, and a tap flips it.
        View gapless = settings.findViewById(R.id.preference_gapless_playback);
        boolean gaplessOn = AppSettings.getInstance().getBoolean("gapless_playback", true);
        assertEquals(gaplessOn, gapless.isSelected());
        gapless.performClick();
        assertEquals(!gaplessOn, AppSettings.getInstance().getBoolean("gapless_playback", true));
        assertEquals(!gaplessOn, gapless.isSelected());

        // Lock screen: off at first; a tap turns it on and the row follows.
        View lockScreen = settings.findViewById(R.id.preference_lock_screen);
        assertEquals(false, AppSettings.getInstance().isLockScreenEnabled());
        assertEquals(false, lockScreen.isSelected());
        lockScreen.performClick();
        assertEquals(true, AppSettings.getInstance().isLockScreenEnabled());
        assertEquals(true, lockScreen.isSelected());
    }

    /** The "more" button of the music page's title bar, when shown. */
    private static View shownMore(View view) {
        if (view.getId() == R.id.main_title_image_more && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownMore(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
