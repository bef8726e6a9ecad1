/*
 * Checks two song lists against what the library holds after a scan. The first test adds three
 * songs on one album and one on another, then opens the album screen through
 * ActivityAlbumMusic.start. It expects the three album songs in title order, then reverses them
 * through the toolbar's More, Sort by and Title (Z-A) entries. The second test starts one of two
 * songs playing before the main screen opens. It then checks that on the music tab the playing
 * marker shows on that song's row and is gone on the other.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.main.AlbumDetailFragment;
import app.player.AudioController;
import app.player.common.PermissionUtil;
import com.prisario.music.activity.video.MainActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import app.main.MusicListFragment;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumMusicTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void albumListsItsSongsAndTheSortMenuReordersThem() {
        // Added out of title order, with one song on another album, so the expected list shows
        // both filtering and sorting.
        Device.addSong("Music/Days/bravo.mp3", "Bravo", "Ann", "Days", 180000);
        Device.addSong("Music/Days/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.addSong("Music/Nights/other.mp3", "Other", "Bob", "Nights", 100000);
        Device.addSong("Music/Days/charlie.mp3", "Charlie", "Ann", "Days", 150000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);
        MediaSet album = null;
        // Keeps the last set named Days; album stays null if none matches.
        for (MediaSet set : MediaLibrary.queryMediaSets(0, -5, true)) {
            if ("Days".equals(set.getName())) {
                album = set;
            }
        }

        // As AlbumListFragment opens an album.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start records its intent on the host, and that intent builds the album screen.
        ActivityAlbumMusic.start(host, album);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityAlbumMusic screen = Robolectric.buildActivity(ActivityAlbumMusic.class, started).setup().get();
        // Waits for three rows, which rules out the other album's song showing up.
        Device.runUntil(() -> titles(screen).size() == 3);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(screen));

        // More > Sort by > Title (Z-A)
        AlbumDetailFragment detail = Device.findFragment(screen, AlbumDetailFragment.class);
        Toolbar toolbar = detail.getView().findViewById(R.id.toolbar);
        // Opens the overflow entry the same way a tap on the toolbar item would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_more, 0);
        Device.clickShown(screen.getString(R.string.sort_by));
        Device.clickShown(screen.getString(R.string.sort_title_reverse));
        // Waits until the reorder reaches the first row before comparing the whole list.
        Device.runUntil(() -> titles(screen).get(0).equals("Charlie"));

        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles(screen));
    }

    /** The song titles the album's list shows, top to bottom. */
    private static List<String> titles(ActivityAlbumMusic screen) {
        MusicListFragment list = Device.findFragment(screen, MusicListFragment.class);
        // Returns an empty list until the fragment's view exists, so runUntil can poll before the
        // list is attached.
        if (list == null || list.getView() == null) {
            return java.util.Collections.emptyList();
        }
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerview);
        List<String> titles = new java.util.ArrayList<>();
        // Only the laid-out children are read, so a longer list would be cut off at the rows on
        // screen.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((android.widget.TextView) recycler.getChildAt(i).findViewById(R.id.music_item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theSongPlayingWhenTheSongListOpensIsMarkedOnItsOwnRow() {
        for (java.io.File song : Arrays.asList(Device.addSong("Music/one.mp3", "First Song", "Ann", "Days", 180000),
                Device.addSong("Music/two.mp3", "Second Song", "Ann", "Days", 200000))) {
            // Both sources are registered with ShadowMediaPlayer, because Robolectric's player
            // plays only sources it was told about.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Device.installMediaStore();
        // Permissions are granted before the scan and playback that need them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MediaScanner.getInstance().scan(false);
        List<com.prisario.mediaplayer.entity.MediaItem> songs = MediaLibrary.queryItems(0, new MediaSet(-1), true);
        // The scan order is not assumed. Index 0 is used when the first item is Second Song, and 1
        // otherwise, so with two songs Second Song plays either way.
        AudioController.getInstance().playListAt(songs, songs.get(0).getTitle().equals("Second Song") ? 0 : 1);
        Device.runUntil(() -> "Second Song".equals(AudioController.getInstance().getCurrentItem().getTitle()));

        // visible() attaches the window, without which isShown could never be true for the marker.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        // Switches to the music tab, where the song rows are shown.
        main.findViewById(R.id.main_tab_music).performClick();
        Device.runUntil(() -> Device.songRow(main, "First Song") != null && Device.songRow(main, "Second Song") != null);
        // isShown needs the marker and all its ancestors visible in an attached window. The other
        // row's marker must be GONE, not merely hidden.
        assertTrue(Device.songRow(main, "Second Song").findViewById(R.id.music_item_state).isShown());
        assertEquals(View.GONE, Device.songRow(main, "First Song").findViewById(R.id.music_item_state).getVisibility());
    }
}
