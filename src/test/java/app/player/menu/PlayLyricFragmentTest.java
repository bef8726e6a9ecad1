/*
 * Tests the lyric page of the music player. setUp adds a one-minute song and registers it with
 * Robolectric's media player. Each test opens the player the way another app's view request would,
 * turns to the lyric page and works with a .lrc file of the same name beside the song. The tests
 * cover lines shown after seeks, editing through the search and edit dialogs, fetching from a
 * local server, and searching against a stopped server. drawn and currentLine read what LyricView
 * paints, and read returns a file's text or null.
 */
package app.player.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mine.videoplayer.R;
import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.MusicIntentActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.dialog.LrcEditDialog;
import app.dialog.LrcSearchDialog;
import app.player.AudioController;
import app.player.common.AppSettings;
import app.player.common.PermissionUtil;
import hostconfig.LocalServer;
import testutil.Device;
import testutil.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class PlayLyricFragmentTest {
    /**
     * Three timed lines at 1.00 s, 5.50 s and 10.00 s; the seeks below land between them.
     */
    private static final String LYRIC = "[00:01.00]First light\n[00:05.50]Morning comes\n[00:10.00]Day is here";

    private File song;
    private File lyricFile;
    /**
     * Set by openLyricPage; later lookups of dialogs and started activities go through it.
     */
    private MusicPlayActivity screen;
    /**
     * Only the online test keeps a server for tearDown to stop, because the unreachable test stops
     * its own at once.
     */
    private LocalServer server;
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
        song = Device.addSong("Music/sunrise.mp3", "sunrise", "Ann", "Days", 60000);
        // Has the same base name as the song and sits in the same folder.
        lyricFile = new File(song.getParentFile(), "sunrise.lrc");
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        AudioController.getInstance().clearQueue();
        // The device's storage outlives a test of this class.
        lyricFile.delete();
        if (server != null) {
            server.stop();
        }
        Device.clear();
    }

    @Test
    public void theLrcBesideTheSongShowsItsLinesAtTheirTimes() throws IOException {
        // Written before the page opens, so the lyric is there when the song loads.
        Files.write(lyricFile.toPath(), LYRIC.getBytes(StandardCharsets.UTF_8));
        LyricView lyricView = openLyricPage().getView().findViewById(R.id.music_play_lrc);
        Device.runUntil(lyricView::hasLyric);
        assertEquals(List.of("First light", "Morning comes", "Day is here"), drawn(lyricView, false));

        // 6000 ms falls between 5.5 s and 10 s, making Morning comes current. 11000 ms is past 10
        // s, giving Day is here.
        AudioController.getInstance().seekTo(6000, true);
        Device.runUntil(() -> "Morning comes".equals(currentLine(lyricView)));
        assertEquals("Morning comes", currentLine(lyricView));
        AudioController.getInstance().seekTo(11000, true);
        Device.runUntil(() -> "Day is here".equals(currentLine(lyricView)));
        assertEquals("Day is here", currentLine(lyricView));
    }

    @Test
    public void editingTheLyricWritesTheFileAndShowsTheNewLines() throws IOException {
        Files.write(lyricFile.toPath(), LYRIC.getBytes(StandardCharsets.UTF_8));
        PlayLyricFragment page = openLyricPage();
        LyricView lyricView = page.getView().findViewById(R.id.music_play_lrc);
        Device.runUntil(lyricView::hasLyric);

        // The search button opens the lyric search dialog, and idling the main looper lets its
        // fragment attach.
        page.getView().findViewById(R.id.music_play_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LrcSearchDialog search = Device.findFragment(screen, LrcSearchDialog.class);
        assertNotNull("the search button opens the lyric dialog", search);
        TextView edit = search.getView().findViewById(R.id.dialog_button_search_edit);
        Device.runUntil(edit::isShown);
        // The edit button's label is the equalizer_edit string.
        assertEquals(screen.getString(R.string.equalizer_edit), edit.getText().toString());
        edit.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        LrcEditDialog editor = Device.findFragment(screen, LrcEditDialog.class);
        assertNotNull("edit opens the lyric editor", editor);
        EditText input = editor.getView().findViewById(R.id.lrc_edit_input);
        // The editor starts with the existing lyric, so waiting for a known line shows it has
        // loaded before the text is replaced.
        Device.runUntil(() -> input.getText().toString().contains("Morning comes"));
        String edited = "[00:02.00]New dawn\n[00:07.00]Bright noon";
        input.setText(edited);
        editor.getView().findViewById(R.id.dialog_button_ok).performClick();

        // read returns null until the file holds the new text, so the wait can compare without
        // failing.
        Device.runUntil(() -> edited.equals(read(lyricFile)));
        assertEquals(edited, read(lyricFile));
        Device.runUntil(() -> drawn(lyricView, false).contains("New dawn"));
        assertEquals(List.of("New dawn", "Bright noon"), drawn(lyricView, false));
    }

    @Test
    public void aLyricFoundOnlineIsSavedBesideTheSongAndShown() throws IOException {
        // The server offers two lyrics, and only the one matching the song's title is expected as
        // a result.
        server = LoopbackServer.startOnline(folder.getRoot(), "lyrics/sunrise.lrc", "lyrics/moonlight.lrc");
        PlayLyricFragment page = openLyricPage();
        LyricView lyricView = page.getView().findViewById(R.id.music_play_lrc);

        page.getView().findViewById(R.id.music_play_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LrcSearchDialog search = Device.findFragment(screen, LrcSearchDialog.class);
        // The search field starts out filled with the song's title.
        assertEquals("sunrise", ((EditText) search.getView().findViewById(R.id.edittext)).getText().toString());
        search.getView().findViewById(R.id.dialog_button_search_online).performClick();
        // Robolectric only records the start, so the search screen is built from this intent
        // below.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("online search opens the search screen", next);
        assertEquals(ActivityLrcNetSearch.class.getName(), next.getComponent().getClassName());

        ActivityLrcNetSearch results = Robolectric.buildActivity(ActivityLrcNetSearch.class, next).setup().get();
        ListView list = results.findViewById(R.id.lrc_search_list);
        Device.runUntil(() -> list.getAdapter().getCount() > 0);
        // The search is for the song's title: one of the two lyrics matches it.
        assertEquals(1, list.getAdapter().getCount());
        // Clicks the first row, using a view the adapter made for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The screen closes once the lyric is written.
        Device.runUntil(results::isFinishing);
        assertTrue(results.isFinishing());
        // The saved file must hold exactly the served text.
        assertEquals("the chosen lyric is saved beside the song", LYRIC, read(lyricFile));
        Device.runUntil(lyricView::hasLyric);
        assertEquals(List.of("First light", "Morning comes", "Day is here"), drawn(lyricView, false));
    }

    @Test
    public void anUnreachableLyricServerIsReportedAndNothingIsSaved() throws IOException {
        // The server is stopped straight after it starts, so the search gets no answer.
        LoopbackServer.startOnline(folder.getRoot(), "lyrics/sunrise.lrc").stop();
        PlayLyricFragment page = openLyricPage();
        page.getView().findViewById(R.id.music_play_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Device.findFragment(screen, LrcSearchDialog.class).getView().findViewById(R.id.dialog_button_search_online).performClick();

        ActivityLrcNetSearch results = Robolectric.buildActivity(ActivityLrcNetSearch.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView state = results.findViewById(R.id.lrc_search_state);
        String failed = results.getString(R.string.lyric_search_failed);
        // Waits for the failure message in the state line. After that, the list must be empty and
        // no file written.
        Device.runUntil(() -> failed.contentEquals(state.getText()));
        assertEquals(failed, state.getText().toString());
        assertEquals(0, ((ListView) results.findViewById(R.id.lrc_search_list)).getAdapter().getCount());
        assertFalse(lyricFile.exists());
    }

    /**
     * Plays the song as another app's "view" request does, opens the player screen that follows
     * and turns to its lyric page.
     */
    private PlayLyricFragment openLyricPage() {
        // Opens MusicIntentActivity with a file URI and the audio/mpeg type, builds the player
        // screen it starts, and waits for playback before paging.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg");
        MusicIntentActivity entry = Robolectric.buildActivity(MusicIntentActivity.class, view).setup().get();
        Device.runUntil(() -> Device.nextStarted(entry) != null);
        screen = Robolectric.buildActivity(MusicPlayActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        Device.runUntil(() -> AudioController.getInstance().isPlaying());
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Page 1 of the player's pager holds the lyric fragment.
        pager.setCurrentItem(1);
        PlayLyricFragment page = Device.findFragment(screen, PlayLyricFragment.class);
        assertNotNull("the player has a lyric page", page);
        return page;
    }

    /** The lines the view draws: all of them, or only the current one. */
    private static List<String> drawn(LyricView view, boolean currentOnly) {
        // Text painted in the lyric colour setting is taken as the current line.
        int current = AppSettings.getInstance().getLyricColor();
        List<String> lines = new ArrayList<>();
        // A Canvas subclass records text instead of painting it. Only this drawText overload is
        // captured, so lines drawn through other overloads are missed.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // With currentOnly set, only text painted in the lyric colour counts.
                if (!currentOnly || paint.getColor() == current) {
                    lines.add(text);
                }
            }
        });
        return lines;
    }

    private static String currentLine(LyricView view) {
        List<String> lines = drawn(view, true);
        // Gives null when no line is painted in that colour, which keeps a runUntil waiting.
        return lines.isEmpty() ? null : lines.get(0);
    }

    private static String read(File file) {
        try {
            // Returns null for a missing file or a read error, so callers can compare without
            // handling exceptions.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
