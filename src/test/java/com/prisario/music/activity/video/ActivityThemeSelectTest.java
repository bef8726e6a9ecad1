/*
 * Robolectric tests for the picture themes screen, which is opened from the main screen's "more"
 * tab. The first test serves a theme list and one picture from a loopback server. It opens the
 * picture's preview, downloads and applies it, and checks the current theme and the saved
 * preference. It then deletes the picture by long press and checks that the fallback theme is
 * announced on the main thread. The second test opens the screen with no server running and
 * expects the six bundled group tabs. Both tests reach the screen through openThemes, and each
 * starts after setUp has prepared the device and granted permissions.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.main.MoreFragment;
import app.player.AudioController;
import app.player.common.PermissionUtil;
import app.theme.DayTheme;
import app.theme.Theme;
import app.theme.ThemeManager;
import com.prisario.music.activity.base.BaseActivityCallback;
import hostconfig.LocalServer;
import testutil.Device;
import testutil.LoopbackServer;

/** Job 28: a picture theme from the server's theme list is downloaded, applied and removed. */
@RunWith(RobolectricTestRunner.class)
public class ActivityThemeSelectTest {
    /**
     * Only the download test assigns this field, so it stays null in the offline test and tearDown
     * skips stopping it.
     */
    private LocalServer server;
    /**
     * Gives each test a fresh root for the files the loopback server serves.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        Device.clear();
    }

    @Test
    public void aDownloadedPictureThemeIsAppliedAndRemoved() throws Exception {
        // The picture's URL, built from the server's base address, is the value the applied theme
        // later reports as its path.
        server = LoopbackServer.startOnline(folder.getRoot(),
                "player/themes_list_version.json", "player/themes_list.xml", "player/lake.png");
        String picture = server.getBaseUrl() + "/player/lake.png";

        // The list from the server shows the picture.
        ActivityNewSkin skins = openThemes();
        // The list loads asynchronously, so the test polls until pictureCell finds the laid-out
        // cell.
        Device.runUntil(() -> pictureCell(skins) != null);
        View cell = pictureCell(skins);
        assertNotNull("the theme list shows the server's picture", cell);
        cell.performClick();
        // Robolectric records the started activity instead of launching it, so the preview is
        // built from this recorded intent.
        Intent preview = shadowOf(skins).getNextStartedActivity();
        assertEquals(ActivityThemeSelect.class.getName(), preview.getComponent().getClassName());

        // Not on the device yet: the preview offers the download, then its use.
        ActivityThemeSelect select = Robolectric.buildActivity(ActivityThemeSelect.class, preview).setup().get();
        ViewFlipper buttons = select.findViewById(R.id.view_flipper);
        Device.runUntil(() -> select.findViewById(R.id.download_text_view).isShown());
        // Before the download the flipper shows child 2, which holds the download text; once the
        // download finishes it moves to child 0, where the use button is clicked.
        assertEquals(2, buttons.getDisplayedChild());
        select.findViewById(R.id.download_text_view).performClick();
        Device.runUntil(() -> buttons.getDisplayedChild() == 0);
        assertEquals(0, buttons.getDisplayedChild());
        select.findViewById(R.id.use_theme).performClick();
        Device.runUntil(select::isFinishing);

        assertTrue(select.isFinishing());
        assertTrue(ThemeManager.getInstance().getCurrentTheme() instanceof DayTheme);
        assertEquals(picture, ((DayTheme) ThemeManager.getInstance().getCurrentTheme()).getPath());
        // The same URL must also be saved under "theme_picture_path" in the "preference_theme"
        // preferences.
        assertEquals(picture, RuntimeEnvironment.getApplication()
                .getSharedPreferences("preference_theme", Context.MODE_PRIVATE).getString("theme_picture_path", null));

        // A long press on the picture offers to remove it: it leaves the list and the theme in
        // use goes back to the default.
        List<Thread> told = new ArrayList<>();
        // The listener records the thread of every theme change that the audio controller reports;
        // custom events are ignored.
        AudioController.getInstance().addListener(new BaseActivityCallback() {
            @Override
            public void onThemeChanged(Theme theme) {
                told.add(Thread.currentThread());
            }

            @Override
            public void onCustomEvent(Object event) {
            }
        });
        pictureCell(skins).performLongClick();
        Device.clickShown(skins.getString(R.string.video_delete));
        // Waits until the cell has left the list and the current theme is no longer this picture,
        // since both change asynchronously.
        Device.runUntil(() -> pictureCell(skins) == null && !(ThemeManager.getInstance().getCurrentTheme() instanceof DayTheme
                && picture.equals(((DayTheme) ThemeManager.getInstance().getCurrentTheme()).getPath())));
        assertNull("the picture is gone from the list", pictureCell(skins));
        // The cast expects the fallback to be a DayTheme as well; any other theme type would fail
        // here with a ClassCastException.
        assertNotEquals(picture, ((DayTheme) ThemeManager.getInstance().getCurrentTheme()).getPath());
        // The fallback is applied on the main thread, where the screens' theme listeners touch views.
        assertEquals(List.of(Looper.getMainLooper().getThread()), told);
    }

    @Test
    public void withoutTheServerTheBundledGroupsShow() throws Exception {
        // Starting and then stopping the server at once leaves nothing to answer, so only the
        // bundled groups can appear.
        LoopbackServer.startOnline(folder.getRoot()).stop();
        ActivityNewSkin skins = openThemes();
        TabLayout tabs = skins.findViewById(R.id.tab_layout);
        // Waiting for six tabs with "natural" second ensures the bundled groups have loaded, not
        // just a partial set of tabs.
        Device.runUntil(() -> tabs.getTabCount() == 6 && tabs.getTabAt(1).getText() != null
                && skins.getString(R.string.theme_natural).contentEquals(tabs.getTabAt(1).getText()));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(List.of(skins.getString(R.string.theme_all_picture), skins.getString(R.string.theme_natural),
                skins.getString(R.string.theme_live), skins.getString(R.string.theme_space),
                skins.getString(R.string.theme_animals), skins.getString(R.string.theme_others)), titles);
    }

    /** Main screen > more > themes. */
    private static ActivityNewSkin openThemes() {
        // Follows the user's route: the main screen, the "more" tab, then its theme row, whose
        // click records the intent for the themes screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.main_tab_more).performClick();
        Device.runUntil(() -> Device.findFragment(main, MoreFragment.class) != null
                && Device.findFragment(main, MoreFragment.class).getView() != null);
        Device.findFragment(main, MoreFragment.class).getView().findViewById(R.id.layout_theme).performClick();
        return Robolectric.buildActivity(ActivityNewSkin.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The picture's cell on the "All" page of the picture themes (its first cell adds a picture
     * of the user's own), or null.
     */
    private static View pictureCell(ActivityNewSkin skins) {
        // Scans every page of the pager for the grid holding exactly two items, the add cell and
        // the picture, and returns the second. Requiring two laid-out children as well means the
        // cell can be clicked. Once the picture is deleted the count drops to one, so this returns
        // null.
        ViewGroup pages = skins.findViewById(R.id.view_pager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView grid = pages.getChildAt(i).findViewById(R.id.theme_recycler_view);
            if (grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2
                    && grid.getChildCount() == 2) {
                return grid.getChildAt(1);
            }
        }
        return null;
    }
}
