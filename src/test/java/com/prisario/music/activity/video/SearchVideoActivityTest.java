/*
 * Follows the video search from the video tab's search button through to playback. Typing a
 * keyword must list only the matching titles, opening a result must start the player and store the
 * keyword in SearchInfoDao, and emptying the box must show the history with that keyword in it.
 * The two videos are scanned before the main screen starts. searchBox finds the text field inside
 * the toolbar's SearchView, and the results and the history are read from the fl_search and
 * fl_history areas.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.SearchInfo;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.player.common.PermissionUtil;
import data.SearchInfoDao;
import media.MediaScanner;
import testutil.Device;
import ui.video.LocalVideoFragment;
import ui.video.SearchTagFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void typingAKeywordListsTheMatchingVideoAndKeepsTheKeywordInTheHistory() {
        Device.addVideo("Movies/Trips/Beach day.mp4", "Beach day", 60000);
        Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        Device.installMediaStore();
        // Granted before the scan and before the main screen is built, so the library is filled
        // when the screens first read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MediaScanner.getInstance().scan(false);

        // The search button of the video tab opens the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.runUntil(() -> Device.findFragment(main, LocalVideoFragment.class) != null);
        Device.findFragment(main, LocalVideoFragment.class).getView().findViewById(R.id.main_title_image_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchVideoActivity.class.getName(), next.getComponent().getClassName());
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class, next).setup().get();

        // Upper-case BEA against the title Beach day: the match must ignore case, and hills must
        // not appear.
        searchBox(search).setText("BEA");
        // Looked up under fl_search, so the list taken is the one inside the results area.
        RecyclerView results = search.findViewById(R.id.fl_search).findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(results).contains("Beach day"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.fl_search).getVisibility());
        assertTrue(Device.texts(results).toString(), Device.texts(results).contains("Beach day"));
        assertFalse(Device.texts(results).contains("hills"));

        // Opening the result plays it and keeps the keyword.
        results.getChildAt(0).performClick();
        // The keyword is stored after the click, so the test waits on the history table before
        // checking it.
        Device.runUntil(() -> !SearchInfoDao.queryAll().isEmpty());
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        List<String> kept = new ArrayList<>();
        for (SearchInfo info : SearchInfoDao.queryAll()) {
            kept.add(info.getName());
        }
        // The only entry, and in lower case: the text typed as BEA is kept as bea.
        assertEquals("[bea]", kept.toString());

        // Clearing the box shows the history, which lists the keyword.
        searchBox(search).setText("");
        // Checked with no wait: clearing the text must show the history at once.
        assertEquals(View.VISIBLE, search.findViewById(R.id.fl_history).getVisibility());
        SearchTagFragment history = Device.findFragment(search, SearchTagFragment.class);
        assertNotNull(history);
        // The history's tags appear later than the area itself, so the test waits for them.
        Device.runUntil(() -> Device.texts(history.getView()).contains("bea"));
        assertTrue(Device.texts(history.getView()).toString(), Device.texts(history.getView()).contains("bea"));
    }

    private static EditText searchBox(SearchVideoActivity search) {
        CustomToolbarLayout toolbar = search.findViewById(R.id.custom_toolbar_layout);
        // Searches only the toolbar's direct children by type; the first SearchView found is used.
        for (int i = 0; i < toolbar.getToolbar().getChildCount(); i++) {
            if (toolbar.getToolbar().getChildAt(i) instanceof SearchView) {
                return ((SearchView) toolbar.getToolbar().getChildAt(i)).getEditText();
            }
        }
        throw new AssertionError("no search box in the toolbar");
    }
}
