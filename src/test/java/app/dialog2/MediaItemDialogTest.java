/*
 * Drives the album screen as a user would, checking what the song-row menu's actions change. setUp
 * adds three songs of one album, scans them into the library, then opens the album screen from the
 * media set returned first by the query. The test runs in that screen, first adding a song to the
 * favourites, then queueing one to play next. Both checks wait with Device.runUntil, because the
 * screens load and play in the background; row() finds the song rows that are on screen.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.main.MusicListFragment;
import app.player.AudioController;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

/** The menu that the menu button of a song row opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaItemDialogTest {

    private ActivityAlbumMusic album;

    @Before
    public void setUp() {
        Device.setUp();
        Device.addSong("Music/Days/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.addSong("Music/Days/bravo.mp3", "Bravo", "Ann", "Days", 180000);
        Device.addSong("Music/Days/charlie.mp3", "Charlie", "Ann", "Days", 150000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);
        MediaSet days = MediaLibrary.queryMediaSets(0, -5, true).get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAlbumMusic.start(host, days);
        // ActivityAlbumMusic.start only records an intent on the host, so the album screen is
        // built from that recorded intent and gets the same extras start put in.
        album = Robolectric.buildActivity(ActivityAlbumMusic.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Rows appear once the list has loaded; waiting for the last title makes sure all three
        // rows exist before a test clicks them.
        Device.runUntil(() -> row("Charlie") != null);
    }

    @After
    public void tearDown() {
        // Clears the fake device so the next test starts with no songs, scans or queue left over.
        Device.clear();
    }

    @Test
    public void addToFavouritesAndPlayNext() {
        // Add to list > My favorite > add
        row("Alpha").findViewById(R.id.music_item_menu).performClick();
        Device.clickShown(album.getString(R.string.add_to_list));
        // "Add to list" opens a new screen, which Robolectric only records, so it is built here
        // from the recorded intent.
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(ActivityPlaylistSelect.class.getName(), next.getComponent().getClassName());
        ActivityPlaylistSelect select = Robolectric.buildActivity(ActivityPlaylistSelect.class, next).setup().get();
        Device.runUntil(() -> Device.texts(select.getWindow().getDecorView()).contains(select.getString(R.string.my_favorite)));
        Device.clickShown(select.getString(R.string.my_favorite));
        select.findViewById(R.id.add_to_list).performClick();
        // The select screen finishes once the add is done, so the favourites query below is read
        // only after that.
        Device.runUntil(select::isFinishing);
        assertEquals(List.of("Alpha"), titles(MediaLibrary.queryItems(0, new MediaSet(1), false)));

        // A tap on a song plays the album from it; play next puts the song after it.
        row("Bravo").performClick();
        Device.runUntil(() -> "Bravo".equals(AudioController.getInstance().getCurrentItem().getTitle()));
        row("Alpha").findViewById(R.id.music_item_menu).performClick();
        Device.clickShown(album.getString(R.string.play_next));
        // With the queue Alpha, Bravo, Charlie and Bravo current at position 1, play next puts
        // Alpha at position 2, so the queue is Alpha, Bravo, Alpha, Charlie: four entries, the
        // duplicate kept.
        Device.runUntil(() -> AudioController.getInstance().getQueueCount() == 4);

        assertEquals(List.of("Alpha", "Bravo", "Alpha", "Charlie"), titles(AudioController.getInstance().getQueueItems(false)));
        assertEquals("Bravo", AudioController.getInstance().getCurrentItem().getTitle());
    }

    /**
     * Each item is cast to MediaItem, so a list holding anything else fails here with a
     * ClassCastException.
     */
    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            titles.add(((MediaItem) item).getTitle());
        }
        return titles;
    }

    /** The row of the album's song list that shows the given title, or null. */
    private View row(String title) {
        // Returns null until the fragment and its view exist, so the runUntil checks keep polling
        // instead of failing.
        MusicListFragment list = Device.findFragment(album, MusicListFragment.class);
        if (list == null || list.getView() == null) {
            return null;
        }
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerview);
        // Only rows now attached to the RecyclerView are searched; a title scrolled off screen is
        // not found.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (title.contentEquals(((TextView) child.findViewById(R.id.music_item_title)).getText())) {
                return child;
            }
        }
        return null;
    }
}
