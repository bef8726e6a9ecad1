package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.WelcomeActivity;
import com.prisario.music.view.viewpager.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.player.AudioController;
import app.player.common.AppSettings;
import app.player.common.PermissionUtil;
import app.player.menu.AlbumPlayFragment;
import audio.AudioBoostController;
import testutil.Device;

/** Job 22: the sound effect pages and the effect groups, opened from the music player screen. */
@RunWith(RobolectricTestRunner.class)
public class JYEffectActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
        File song = Device.addSong("Music/one.mp3", "First Song", "Ann", "Days", 180000);
        Device.installMediaStore();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    /**
     * One flow (the equalizer and the settings are process-wide): the player's menu opens the effect pages,
     * then the player's effect button opens the effect groups.
     */
    @Test
    public void usingAnEffectPageAndChoosingAnEffectGroupStoreThem() {
        MusicPlayActivity player = openPlayer();
        player.findViewById(R.id.play_pager_more).performClick();
        Device.clickShown(player.getString(R.string.dlg_more_effect));
        Intent next = shadowOf(player).getNextStartedActivity();
        assertNotNull("the menu's effect entry opens a screen", next);
        assertEquals(JYEffectActivity.class.getName(), next.getComponent().getClassName());
        JYEffectActivity effects = Robolectric.buildActivity(JYEffectActivity.class, next).setup().visible().get();

        ViewPager pager = effects.findViewById(R.id.viewpager);
        TextView use = effects.findViewById(R.id.use_effect);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(AppSettings.getInstance().isEnableEffect());
        assertEquals(effects.getString(R.string.use_effect), use.getText().toString());

        // A swipe to the next page, then "use".
        swipeToNextPage(pager);
        assertEquals(1, pager.getCurrentItem());
        use.performClick();
        assertTrue("effects are on", AppSettings.getInstance().isEnableEffect());
        assertEquals("the shown page is the stored effect", 1, AppSettings.getInstance().getEffectPosition());
        assertTrue(use.isSelected());
        assertEquals(effects.getString(R.string.not_use_effect), use.getText().toString());
        assertTrue(effects.findViewById(R.id.sound_effect_box).isSelected());
        // The player's album page shows that effect.
        MusicPlayActivity shown = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        Device.runUntil(() -> Device.findFragment(shown, AlbumPlayFragment.class) != null
                && Device.findFragment(shown, AlbumPlayFragment.class).getView() != null);
        assertEquals(1, Device.findFragment(shown, AlbumPlayFragment.class).getEffectIndex());

        // The switch turns them off again and keeps the stored page.
        effects.findViewById(R.id.sound_effect_box).performClick();
        assertFalse(AppSettings.getInstance().isEnableEffect());
        assertEquals(1, AppSettings.getInstance().getEffectPosition());
        assertEquals(effects.getString(R.string.use_effect), use.getText().toString());

        // The effect groups: choosing one makes it the equalizer's effect in use.
        Device.runUntil(() -> Device.findFragment(player, AlbumPlayFragment.class) != null
                && Device.findFragment(player, AlbumPlayFragment.class).getView() != null);
        Device.findFragment(player, AlbumPlayFragment.class).getView().findViewById(R.id.music_play_effect).performClick();
        Intent group = shadowOf(player).getNextStartedActivity();
        assertNotNull("the effect button opens a screen", group);
        assertEquals(ActivityEffectGroup.class.getName(), group.getComponent().getClassName());
        ActivityEffectGroup groups = Robolectric.buildActivity(ActivityEffectGroup.class, group).setup().visible().get();

        RecyclerView grid = groups.findViewById(R.id.effect_group_recycle_view);
        String rock = groups.getString(R.string.equalizer_preset_rock);
        Device.runUntil(() -> cell(grid, rock) != null);
        assertNotNull("the groups list the rock preset: " + Device.texts(grid), cell(grid, rock));
        cell(grid, rock).performClick();
        Device.runUntil(() -> AudioBoostController.getInstance().getEqualizer().getCurrent().getName().equals(rock));

        assertTrue("choosing a group turns the equalizer on", AudioBoostController.getInstance().isEqualizerEnabled());
        assertEquals(rock, AudioBoostController.getInstance().getEqualizer().getCurrent().getName());
        // Stored where the player's effects read them back.
        assertEquals(AudioBoostController.getInstance().getEqualizer().getCurrent().getIndex(),
                groups.getSharedPreferences("equalizer_state", android.content.Context.MODE_PRIVATE).getInt("preset_index", -1));
        assertTrue(groups.getSharedPreferences("audio_effects", android.content.Context.MODE_PRIVATE)
                .getBoolean("equalizer_enabled", false));
    }

    /** From the launcher: a song of the main screen's list plays and the music bar opens the player screen. */
    private static MusicPlayActivity openPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        Device.runUntil(() -> Device.songRow(main, "First Song") != null);
        Device.songRow(main, "First Song").performClick();
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        main.findViewById(R.id.main_control_info).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MusicPlayActivity.class, next).setup().visible().get();
    }

    /**
     * Drags the pager by 6/10 of a page to the left and lets go, as a finger swiping does: past the middle,
     * so the next page is chosen whether or not the drag counts as a fling.
     */
    private static void swipeToNextPage(ViewPager pager) {
        assertTrue("the pager is laid out", pager.getWidth() > 0);
        pager.beginFakeDrag();
        for (int i = 0; i < 6; i++) {
            pager.fakeDragBy(-pager.getWidth() / 10f);
        }
        int before = pager.getCurrentItem();
        pager.endFakeDrag();
        Device.runUntil(() -> pager.getCurrentItem() != before);
    }

    /** The cell of the effect group grid that shows the text, or null. */
    private static View cell(RecyclerView grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (Device.texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }
}
