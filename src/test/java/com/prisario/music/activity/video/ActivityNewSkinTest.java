/*
 * Robolectric tests check choosing a colour theme and how a theme survives being parcelled. The
 * first test walks from the main screen's more tab to ActivityNewSkin, taps a preset swatch other
 * than the current theme, and applies it on ActivityThemeSelect. It then checks ThemeManager's
 * current theme, the colours stored in the preference_theme preferences, and which swatch shows
 * its border. The second test writes a copied preset to a Parcel and reads it back. ThemeManager
 * is a shared instance, so the expected choice is worked out from whatever theme is current when
 * the test runs.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.GradientColorTheme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.main.MoreFragment;
import app.player.common.PermissionUtil;
import app.theme.ThemeManager;
import testutil.Device;
import ui.video.ColorThemeFragment;

/** Choosing a colour theme on the themes screen, opened from the main screen's "more" page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNewSkinTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void aChosenColourThemeIsAppliedStoredAndFollowedByTheScreen() {
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.main_tab_more).performClick();
        Device.runUntil(() -> Device.findFragment(main, MoreFragment.class) != null
                && Device.findFragment(main, MoreFragment.class).getView() != null);
        Device.findFragment(main, MoreFragment.class).getView().findViewById(R.id.layout_theme).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityNewSkin.class.getName(), next.getComponent().getClassName());

        ActivityNewSkin skins = Robolectric.buildActivity(ActivityNewSkin.class, next).setup().get();
        // Waits until the swatch list has laid out more than one row before any row is picked by
        // index.
        Device.runUntil(() -> swatches(skins).getChildCount() > 1);
        List<?> presets = ThemeManager.getInstance().getPresetThemes();
        GradientColorTheme before = (GradientColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // This always picks a preset other than the current one. If the current theme is preset 1,
        // preset 2 is chosen; if it is preset 0 or is not a preset at all (index -1), preset 1 is
        // chosen.
        int chosen = presets.indexOf(before) == 1 ? 2 : 1;
        GradientColorTheme wanted = (GradientColorTheme) presets.get(chosen);
        // The chosen swatch shows no border yet, so a border after applying proves that the screen
        // followed the change.
        assertEquals(View.GONE, ring(skins, chosen).getVisibility());

        // The swatch opens the preview of that theme; "use" applies it and closes the preview.
        swatches(skins).getChildAt(chosen).performClick();
        // Tapping a swatch opens a preview screen and does not apply the theme yet.
        Intent preview = shadowOf(skins).getNextStartedActivity();
        assertEquals(ActivityThemeSelect.class.getName(), preview.getComponent().getClassName());
        ActivityThemeSelect select = Robolectric.buildActivity(ActivityThemeSelect.class, preview).setup().get();
        Device.runUntil(() -> select.findViewById(R.id.use_theme).isShown());
        select.findViewById(R.id.use_theme).performClick();
        Device.runUntil(select::isFinishing);

        assertTrue(select.isFinishing());
        assertEquals(wanted, ThemeManager.getInstance().getCurrentTheme());
        assertNotEquals(before, ThemeManager.getInstance().getCurrentTheme());
        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("preference_theme", Context.MODE_PRIVATE);
        // The gradient's start and end colours are persisted under these keys.
        assertEquals(wanted.getStartColor(), stored.getInt("theme_left_bottom_Color", 0));
        assertEquals(wanted.getEndColor(), stored.getInt("theme_right_top_Color", 0));
        // The themes screen marks the theme now in use.
        Device.runUntil(() -> ring(skins, chosen).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ring(skins, chosen).getVisibility());
        // The previously current theme loses its border.
        assertEquals(View.GONE, ring(skins, presets.indexOf(before)).getVisibility());
    }

    private static RecyclerView swatches(ActivityNewSkin skins) {
        return Device.findFragment(skins, ColorThemeFragment.class).getView().findViewById(R.id.recyclerview);
    }

    private static View ring(ActivityNewSkin skins, int position) {
        // getChildAt counts laid-out rows, which match adapter positions only while the list
        // starts at its first row.
        return swatches(skins).getChildAt(position).findViewById(R.id.border);
    }

    @Test
    public void aDarkThemeComesBackFromAParcelAsADarkTheme() {
        GradientColorTheme dark = ((GradientColorTheme) ThemeManager.getInstance().getPresetThemes().get(1)).copyWithType(99);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(dark, 0);
        // Rewinds the parcel to the start; otherwise the read would begin after the written data.
        parcel.setDataPosition(0);
        Object back = parcel.readParcelable(DarkTheme.class.getClassLoader());
        // Unparcelling must rebuild the DarkTheme subtype and not only the base class.
        assertTrue(back instanceof DarkTheme);
        assertEquals(dark, back);
    }
}
