/*
 * Checks the batch-edit screen end to end against songs scanned into the media library. The test
 * opens it from a plain host activity with one song passed in, then reads the list rows and the
 * toolbar title and drives its select-all, enqueue and favourite buttons. The effects are checked
 * in the shared AudioController queue and in the library query built with MediaSet(1), which the
 * test expects to hold the favourited songs.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

/** Batch editing of a song list, as a long press on a song of the list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditTest {

    @Before
    public void setUp() {
        // The same Device helper is set up here and cleared in tearDown, so each test starts from
        // what setUp prepares.
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void selectAllThenEnqueueAndFavourite() {
        Device.addSong("Music/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.addSong("Music/bravo.mp3", "Bravo", "Ann", "Days", 180000);
        Device.addSong("Music/charlie.mp3", "Charlie", "Bob", "Nights", 150000);
        Device.installMediaStore();
        // The scan must run after installMediaStore so that queryItems below sees the three added
        // songs.
        MediaScanner.getInstance().scan(false);
        MediaSet songs = new MediaSet(-1);
        List<MediaItem> all = MediaLibrary.queryItems(0, songs, true);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Bravo, at index 1 of the query, is the song passed to the screen; the title check below
        // expects it to be the only one selected at the start.
        ActivityEdit.start(host, songs, all.get(1));
        // start only records an intent on the host, so the screen is built from the host's next
        // started intent.
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits for the last song's row before shownTitles reads the rows, so all three are
        // present.
        Device.runUntil(() -> Device.texts(edit.findViewById(R.id.recyclerview)).contains("Charlie"));
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), shownTitles(edit));
        // The singular string with a count of 1 shows that only the passed song is selected at
        // first.
        assertEquals(edit.getString(R.string.select_music, 1), title(edit));

        edit.findViewById(R.id.main_info_selectall).performClick();
        // After select-all the plural string counts all three songs.
        assertEquals(edit.getString(R.string.select_musics, 3), title(edit));
        edit.findViewById(R.id.main_info_enqueue).performClick();
        Device.runUntil(() -> AudioController.getInstance().getQueueCount() == 3);
        // The queue holds the songs in list order, not starting from the preselected Bravo.
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(AudioController.getInstance().getQueueItems(false)));
        // Enqueueing empties the selection, so the count drops to 0.
        assertEquals(edit.getString(R.string.select_musics, 0), title(edit));

        // Select-all is clicked again because the enqueue cleared the selection; without it the
        // favourite click would act on no songs.
        edit.findViewById(R.id.main_info_selectall).performClick();
        edit.findViewById(R.id.main_info_favourite).performClick();
        // The favourites query uses false here and true in the assert below; the test only waits
        // on the count before checking titles.
        Device.runUntil(() -> MediaLibrary.queryItems(0, new MediaSet(1), false).size() == 3);

        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(MediaLibrary.queryItems(0, new MediaSet(1), true)));
        // The favourite flag must also show on the items already in the queue, not only on a fresh
        // library query.
        for (Object queued : AudioController.getInstance().getQueueItems(false)) {
            assertTrue(((MediaItem) queued).isFavorite());
        }
    }

    private static String title(ActivityEdit edit) {
        // The screen shows its selection count as the toolbar title, so this reads the title text.
        return ((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Only rows attached to the RecyclerView are read, so a list longer than the screen would give
     * just its laid-out rows.
     */
    private static List<String> shownTitles(ActivityEdit edit) {
        androidx.recyclerview.widget.RecyclerView list = edit.findViewById(R.id.recyclerview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.select_row_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Each item is cast to MediaItem, so a list of any other type fails with a ClassCastException.
     */
    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            titles.add(((MediaItem) item).getTitle());
        }
        return titles;
    }
}
