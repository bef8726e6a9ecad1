package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.main.MoreFragment;
import app.player.common.PermissionUtil;
import app.theme.DayTheme;
import app.theme.ThemeManager;
import hostconfig.HostSettings;
import testutil.Device;
import testutil.LoopbackServer;

/** Job 28: a picture theme from the server's theme list is downloaded, applied and removed. */
@RunWith(RobolectricTestRunner.class)
public class ActivityThemeSelectTest {
    private LoopbackServer server;

    @Before
    public void setUp() {
        Device.setUp();
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
        Device.clear();
    }

    @Test
    public void aDownloadedPictureThemeIsAppliedAndRemoved() throws Exception {
        server = new LoopbackServer();
        server.serve("/player/themes_list_version.json", resource("/themes/themes_list_version.json"), "application/json");
        server.serve("/player/themes_list.xml", resource("/themes/themes_list.xml"), "text/xml");
        String picture = server.serve("/player/lake.png", resource("/themes/lake.png"), "image/png");
        HostSettings.setBaseUrl(HostSettings.SERVICE_THEMES, server.url(""));

        // Main screen > more > themes: the list from the server shows the picture.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.main_tab_more).performClick();
        Device.runUntil(() -> Device.findFragment(main, MoreFragment.class) != null
                && Device.findFragment(main, MoreFragment.class).getView() != null);
        Device.findFragment(main, MoreFragment.class).getView().findViewById(R.id.layout_theme).performClick();
        ActivityNewSkin skins = Robolectric.buildActivity(ActivityNewSkin.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Device.runUntil(() -> pictureCell(skins) != null);
        View cell = pictureCell(skins);
        assertNotNull("the theme list shows the server's picture", cell);
        cell.performClick();
        Intent preview = shadowOf(skins).getNextStartedActivity();
        assertEquals(ActivityThemeSelect.class.getName(), preview.getComponent().getClassName());

        // Not on the device yet: the preview offers the download, then its use.
        ActivityThemeSelect select = Robolectric.buildActivity(ActivityThemeSelect.class, preview).setup().get();
        ViewFlipper buttons = select.findViewById(R.id.view_flipper);
        Device.runUntil(() -> select.findViewById(R.id.download_text_view).isShown());
        assertEquals(2, buttons.getDisplayedChild());
        select.findViewById(R.id.download_text_view).performClick();
        Device.runUntil(() -> buttons.getDisplayedChild() == 0);
        assertEquals(0, buttons.getDisplayedChild());
        select.findViewById(R.id.use_theme).performClick();
        Device.runUntil(select::isFinishing);

        assertTrue(select.isFinishing());
        assertTrue(ThemeManager.getInstance().getCurrentTheme() instanceof DayTheme);
        assertEquals(picture, ((DayTheme) ThemeManager.getInstance().getCurrentTheme()).getPath());
        assertEquals(picture, RuntimeEnvironment.getApplication()
                .getSharedPreferences("preference_theme", Context.MODE_PRIVATE).getString("theme_picture_path", null));

        // A long press on the picture offers to remove it: it leaves the list and the theme in
        // use goes back to the default.
        pictureCell(skins).performLongClick();
        Device.clickShown(skins.getString(R.string.remove));
        Device.runUntil(() -> pictureCell(skins) == null && !(ThemeManager.getInstance().getCurrentTheme() instanceof DayTheme
                && picture.equals(((DayTheme) ThemeManager.getInstance().getCurrentTheme()).getPath())));
        assertNull("the picture is gone from the list", pictureCell(skins));
        assertNotEquals(picture, ((DayTheme) ThemeManager.getInstance().getCurrentTheme()).getPath());
    }

    private File resource(String path) throws Exception {
        return new File(getClass().getResource(path).toURI());
    }

    /**
     * The picture's cell on the "All" page of the picture themes (its first cell adds a picture
     * of the user's own), or null.
     */
    private static View pictureCell(ActivityNewSkin skins) {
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
