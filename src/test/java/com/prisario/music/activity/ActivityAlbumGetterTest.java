/*
 * Covers the online album-art search reached from an album's song list. setUp scans one song into
 * the library. openGetter walks the real screens from the song row's menu to the artwork dialog's
 * from-the-net button, and returns the search screen built from the intent it starts. One test
 * serves two cover images from a local loopback server and checks that picking the grid's second
 * entry stores a file with the same bytes as days-front.png as the song's artwork. The other test
 * starts and at once stops a server, so the search fails and the empty text and failure toast
 * show.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.dialog.AlbumArtworkDialog;
import app.main.MusicListFragment;
import data.MediaLibrary;
import hostconfig.LocalServer;
import media.MediaScanner;
import testutil.Device;
import testutil.LoopbackServer;

/** Job 18: a cover found by the online album-art search becomes the song's artwork. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumGetterTest {
    /**
     * Kept so tearDown can stop the server; the failure test stops its own server and leaves this
     * null.
     */
    private LocalServer server;
    /**
     * The server serves files from this folder's root, and JUnit deletes the folder after each
     * test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
        Device.addSong("Music/Days/alpha.mp3", "Alpha", "Ann", "Days", 200000);
        Device.installMediaStore();
        MediaScanner.getInstance().scan(false);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        Device.clear();
    }

    @Test
    public void aCoverChosenFromTheSearchIsStoredAsTheSongsArtwork() throws Exception {
        // The cover paths are relative to the folder root, where the stored artwork is later
        // compared byte for byte.
        server = LoopbackServer.startOnline(folder.getRoot(), "covers/days-back.png", "covers/days-front.png");
        ActivityAlbumGetter getter = openGetter();
        GridView grid = getter.findViewById(R.id.grid);
        Device.runUntil(() -> grid.getAdapter() != null);
        // Two results, one for each served cover, and the empty text stays hidden.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, getter.findViewById(R.id.empty_text).getVisibility());

        // Position 1 and id 1 choose the second result. getView builds its item view because the
        // adapter is called directly rather than through layout.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue("choosing a cover leaves the screen", getter.isFinishing());
        // The artwork is stored asynchronously after the screen finishes, so the library is
        // polled.
        Device.runUntil(() -> artworkOf("Alpha") != null);
        String stored = artworkOf("Alpha");
        assertNotNull("the song has the chosen cover", stored);
        // The file's content is compared, not its path, since the stored copy may live anywhere.
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "covers/days-front.png").toPath()),
                Files.readAllBytes(new File(stored).toPath()));
    }

    @Test
    public void anUnreachableServerIsReported() throws Exception {
        // Started and stopped at once, so the search targets a server that no longer answers.
        LoopbackServer.startOnline(folder.getRoot()).stop();
        ActivityAlbumGetter getter = openGetter();
        View empty = getter.findViewById(R.id.empty_text);
        Device.runUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(getter.getString(R.string.get_net_data_failed), ShadowToast.getTextOfLatestToast());
        // A failed search stores no artwork for the song.
        assertNull(artworkOf("Alpha"));
    }

    /** The album's song list; the song's menu > artwork > from the net. */
    private static ActivityAlbumGetter openGetter() {
        // The first set returned is taken as the album; setUp adds one song.
        MediaSet days = MediaLibrary.queryMediaSets(0, -5, true).get(0);
        // A bare host activity lets ActivityAlbumMusic.start record its intent, which then builds
        // the album screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAlbumMusic.start(host, days);
        ActivityAlbumMusic album = Robolectric.buildActivity(ActivityAlbumMusic.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Device.runUntil(() -> row(album, "Alpha") != null);
        row(album, "Alpha").findViewById(R.id.music_item_menu).performClick();
        Device.clickShown(album.getString(R.string.dlg_manage_artwork));
        AlbumArtworkDialog artwork = Device.findFragment(album, AlbumArtworkDialog.class);
        assertNotNull("the artwork dialog opens", artwork);
        artwork.getView().findViewById(R.id.album_from_net).performClick();
        // The from-the-net button must start the getter; its class is checked before the screen is
        // built.
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(ActivityAlbumGetter.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityAlbumGetter.class, next).setup().get();
    }

    private static String artworkOf(String title) {
        // The library is queried afresh on each call, so runUntil sees the artwork once it is
        // stored; null if no item has the title.
        for (Object item : MediaLibrary.queryItems(0, new MediaSet(-1), false)) {
            if (title.equals(((MediaItem) item).getTitle())) {
                return ((MediaItem) item).getArtwork();
            }
        }
        return null;
    }

    /** The row of the album's song list that shows the given title, or null. */
    private static View row(ActivityAlbumMusic album, String title) {
        MusicListFragment list = Device.findFragment(album, MusicListFragment.class);
        // Returns null before the fragment or its view exists, so runUntil can poll it.
        if (list == null || list.getView() == null) {
            return null;
        }
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (title.contentEquals(((TextView) child.findViewById(R.id.music_item_title)).getText())) {
                return child;
            }
        }
        return null;
    }
}
