/*
 * Drives the music tab end to end under Robolectric. It adds three songs, scans them and opens the
 * playlists page of the main screen. It then creates a playlist through the name dialog, fills it
 * in the song picker activity and deletes it from the playlist editor. Each step checks both the
 * sets the media library stores and the rows the playlists fragment shows, so the database and the
 * screen must agree. playlistRows, lastDialogView and titles turn views and items into strings the
 * assertions compare.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.video.MainActivity;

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
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

/** The playlists tab of the music library on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaylistFragmentTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void createAPlaylistFillItThenDeleteIt() {
        Device.addSong("Music/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.addSong("Music/bravo.mp3", "Bravo", "Ann", "Days", 180000);
        Device.addSong("Music/charlie.mp3", "Charlie", "Bob", "Nights", 150000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MediaScanner.getInstance().scan(false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.main_tab_music).performClick();
        LocalAudioFragment audio = Device.findFragment(main, LocalAudioFragment.class);
        ((ViewPager) audio.getView().findViewById(R.id.pager)).setCurrentItem(5);
        // The favourites row is listed before any user list exists, so waiting for it shows that
        // the fragment has loaded its rows.
        Device.runUntil(() -> playlistRows(main).contains(main.getString(R.string.my_favorite)));

        // "New list" row > name > OK
        Device.clickShown(main.getString(R.string.new_list));
        // The name dialog is the latest dialog shown, and its decor view holds both the text field
        // and the OK button.
        EditText name = lastDialogView().findViewById(R.id.new_playlist_edittext);
        name.setText("Road trip");
        lastDialogView().findViewById(R.id.dialog_button_ok).performClick();
        // Confirming the name starts the song picker. Robolectric only records that start, so the
        // test builds the activity itself from the recorded intent.
        Device.runUntil(() -> Device.nextStarted(main) != null);

        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMusicSelect.class.getName(), pick.getComponent().getClassName());
        ActivityMusicSelect select = Robolectric.buildActivity(ActivityMusicSelect.class, pick).setup().get();
        ListView songs = select.findViewById(R.id.music_select_list);
        Device.runUntil(() -> songs.getCount() == 3);
        // Positions 0 and 2 pick two of the three songs. The assertion below expects these to be
        // Alpha and Charlie, so the picker must list them in that order.
        shadowOf(songs).performItemClick(0);
        shadowOf(songs).performItemClick(2);
        select.findViewById(R.id.music_select_done).performClick();
        Device.runUntil(select::isFinishing);

        // The new playlist is the first set this query returns. After the deletion the same query
        // is empty while the favourites row still shows, so the query gives no entry for the
        // favourites list.
        MediaSet roadTrip = MediaLibrary.queryMediaSets(0, false, true).get(0);
        assertEquals("Road trip", roadTrip.getName());
        assertEquals(List.of("Alpha", "Charlie"), titles(MediaLibrary.queryItems(0, roadTrip, false)));
        // The library changes first and the fragment's rows catch up later, hence the wait.
        Device.runUntil(() -> playlistRows(main).contains("Road trip"));

        // More > Select > tick the list > delete > OK
        audio.getView().findViewById(R.id.main_title_image_more).performClick();
        // Select in the more menu starts the playlist editor. That start is also only recorded, so
        // the editor is built from the intent.
        Device.clickShown(main.getString(R.string.select));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPlaylistEdit.class.getName(), edit.getComponent().getClassName());
        ActivityPlaylistEdit editor = Robolectric.buildActivity(ActivityPlaylistEdit.class, edit).setup().get();
        // Tapping the row ticks the playlist, and the delete button plus OK then remove it.
        Device.clickShown("Road trip");
        editor.findViewById(R.id.playlist_delete).performClick();
        Device.clickShown(editor.getString(R.string.ok));
        Device.runUntil(() -> MediaLibrary.queryMediaSets(0, false, true).isEmpty());

        assertEquals(0, MediaLibrary.queryMediaSets(0, false, true).size());
        Device.runUntil(() -> !playlistRows(main).contains("Road trip"));
        // Afterwards exactly the two fixed rows remain, in this order.
        assertEquals(List.of(main.getString(R.string.new_list), main.getString(R.string.my_favorite)), playlistRows(main));
    }

    /** The texts of the playlists tab's rows: their titles, top to bottom. */
    private static List<String> playlistRows(MainActivity main) {
        // Returns an empty list while the fragment or its view does not exist yet, so runUntil
        // keeps polling instead of failing. Only rows the RecyclerView has laid out as children
        // are read, not every adapter item.
        MusicPlaylistFragment playlists = Device.findFragment(main, MusicPlaylistFragment.class);
        List<String> rows = new ArrayList<>();
        if (playlists == null || playlists.getView() == null) {
            return rows;
        }
        RecyclerView list = playlists.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.music_item_title)).getText().toString());
        }
        return rows;
    }

    private static View lastDialogView() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Fails at once when no dialog has been shown.
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    private static List<String> titles(List<MediaItem> items) {
        // Keeps the items' order, because the assertion compares whole lists.
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }
}
