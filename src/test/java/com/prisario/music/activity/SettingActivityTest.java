/*
 * Robolectric tests drive the music settings screen and check that each choice reaches either the
 * stored settings or the screens that read them. One test walks from the main screen's music tab,
 * through the title bar's more menu, to SettingActivity and flips two switch rows. The others open
 * SettingActivity directly, change the shuffle-button or playlist options through its dialogs,
 * then open an album-music screen or a song picker to see the effect. Each test fills the media
 * store through Device and scans before it reads any sets. The helpers search view trees
 * depth-first for the more button or a dialog's list, and build a fresh album screen for every
 * check.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;
import java.util.List;

import app.main.LocalAudioFragment;
import app.main.MusicListFragment;
import app.player.common.AppSettings;
import app.player.common.PermissionUtil;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

/** The music settings, opened from the playlists page's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * Runs even when a test fails, so the next test does not inherit this one's songs or settings.
     */
    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void switchRowsShowAndFlipTheirStoredValues() {
        // The media store is installed and permissions are granted before MainActivity is built,
        // so the main screen starts with access to the library.
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.main_tab_music).performClick();
        LocalAudioFragment audio = Device.findFragment(main, LocalAudioFragment.class);
        ((ViewPager) audio.getView().findViewById(R.id.pager)).setCurrentItem(5);
        // Polls until the pager switch has laid out the page; shownMore returns null until a more
        // button is both attached and visible.
        Device.runUntil(() -> shownMore(audio.getView()) != null);
        shownMore(audio.getView()).performClick();
        // The menu entry starts SettingActivity rather than showing it in place, so the result is
        // read as the next started intent.
        Device.clickShown(main.getString(R.string.video_left_menu_setting));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so the settings screen receives exactly what the menu
        // sent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // Gapless playback: the row shows what the player reads, and a tap flips it.
        View gapless = settings.findViewById(R.id.preference_gapless_playback);
        // The expected state is read rather than assumed, so the check holds whatever the stored
        // value is when the test starts; the tap must then both store the opposite value and
        // reselect the row.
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

    @Test
    public void theShuffleButtonSettingHidesTheButtonOfFolders() {
        // One song gives each queried set a single member, Alpha, which is the text
        // shuffleButtonOf waits for.
        Device.addSong("Music/Days/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        // The scan fills the library before the query, otherwise get(0) would have no set to
        // return.
        MediaScanner.getInstance().scan(false);
        MediaSet folder = MediaLibrary.queryMediaSets(0, -6, true).get(0);
        // Checking visibility before the change proves that the GONE asserted below comes from the
        // setting and not from a default.
        assertEquals(View.VISIBLE, shuffleButtonOf(folder).getVisibility());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // In the dialog, tapping an entry toggles its tick and OK applies the choice.
        settings.findViewById(R.id.preference_shuffle_button).performClick();
        Device.clickShown(settings.getString(R.string.folders));
        Device.clickShown(settings.getString(R.string.ok));

        // shuffleButtonOf builds a new screen, so it reads the setting as it was stored after OK.
        assertEquals(View.GONE, shuffleButtonOf(folder).getVisibility());
    }

    @Test
    public void untickingAlbumsHidesTheButtonOfAlbumsButNotOfArtists() {
        Device.addSong("Music/Days/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MediaScanner.getInstance().scan(false);
        MediaSet album = MediaLibrary.queryMediaSets(0, -5, true).get(0);
        MediaSet artist = MediaLibrary.queryMediaSets(0, -4, true).get(0);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.preference_shuffle_button).performClick();
        Device.clickShown(settings.getString(R.string.albums));
        Device.clickShown(settings.getString(R.string.ok));

        assertEquals(View.GONE, shuffleButtonOf(album).getVisibility());
        // Only the unticked kind loses its button; the artist set keeps it.
        assertEquals(View.VISIBLE, shuffleButtonOf(artist).getVisibility());
    }

    /** The set's page as its list opens it, once its song shows: its shuffle button. */
    private static View shuffleButtonOf(MediaSet set) {
        // A blank activity acts as the launcher so ActivityAlbumMusic.start builds its own intent,
        // and the screen is then built from that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAlbumMusic.start(host, set);
        ActivityAlbumMusic screen = Robolectric.buildActivity(ActivityAlbumMusic.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits until the list fragment exists and the song title is on screen, so the float
        // button has been configured for a loaded list.
        Device.runUntil(() -> Device.findFragment(screen, MusicListFragment.class) != null
                && Device.texts(screen.getWindow().getDecorView()).contains("Alpha"));
        // Drains posted UI work so the button's visibility is final before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.main_float_button);
    }

    @Test
    public void songsAddedToAPlaylistGoOnTopAndItsSizeLimitHolds() {
        Device.addSong("Music/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.addSong("Music/charlie.mp3", "Charlie", "Bob", "Nights", 150000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MediaScanner.getInstance().scan(false);
        MediaSet roadTrip = MediaLibrary.createMediaSet("Road trip", 0);
        // The first song of the library list goes into the playlist. The order asserted below
        // shows that this is Alpha, so the picker offers one row: Charlie.
        MediaLibrary.addToSet(roadTrip.getId(), MediaLibrary.queryItems(0, new MediaSet(-1), true).subList(0, 1));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.preference_playlist_add_position).performClick();
        // Chooses "top", which makes added songs go above the ones already in the playlist.
        chooseInDialog(settings.getString(R.string.add_music_position_top));
        // The playlist's song picker adds Charlie.
        ActivityMusicSelect.start(settings, roadTrip);
        ActivityMusicSelect select = Robolectric.buildActivity(ActivityMusicSelect.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView songs = select.findViewById(R.id.music_select_list);
        Device.runUntil(() -> songs.getCount() == 1);
        shadowOf(songs).performItemClick(0);
        select.findViewById(R.id.music_select_done).performClick();
        // The done tap adds the picked song and closes the picker; the playlist is read only after
        // the close.
        Device.runUntil(select::isFinishing);
        List<String> titles = new ArrayList<>();
        for (MediaItem item : MediaLibrary.queryItems(0, roadTrip, true)) {
            titles.add(item.getTitle());
        }
        // Charlie comes before Alpha: the song added later was placed above the one already there.
        assertEquals(List.of("Charlie", "Alpha"), titles);

        // Up to 100 songs: of 100 more, 98 fit.
        settings.findViewById(R.id.preference_playlist_track_limit).performClick();
        chooseInDialog(settings.getString(R.string.track_limit_count, 100));
        List<MediaItem> more = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            MediaItem item = new MediaItem();
            item.setId(1000 + i);
            more.add(item);
        }
        // addToSet returns how many it added. With Alpha and Charlie already in, 2 + 98 reaches
        // the limit of 100, so the last 2 of the 100 are not added.
        assertEquals(98, MediaLibrary.addToSet(roadTrip.getId(), more));
    }

    /** Taps the row that shows the text in the list of the newest dialog. */
    private static void chooseInDialog(String text) {
        // Drains the looper so the dialog opened by the preceding tap exists before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf compares each adapter item by its text, so items that are not Strings
            // can still match.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                shadowOf(list).performItemClick(i);
                // Idles again so the click's handlers finish before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test and names the missing text when no row matches.
        throw new AssertionError(text + " is not offered");
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when there is
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check in the condition skips the loop for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The "more" button of the music page's title bar, when shown. */
    private static View shownMore(View view) {
        // isShown is false when the view or any ancestor is hidden or detached, so copies on
        // off-screen pages are passed over.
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
