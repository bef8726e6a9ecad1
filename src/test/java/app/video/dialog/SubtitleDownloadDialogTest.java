/*
 * Robolectric tests of the subtitle search and download flow opened from the player's subtitle
 * menu, run against a LocalServer that LoopbackServer starts over files in a TemporaryFolder.
 * searchFromThePlayer plays the beach video, opens SubtitleDownloadDialog, checks the prefilled
 * keyword, can add French through the language link, and starts the search. The tests then inspect
 * the SubtitleSearchResultDialog rows, the saved file and the SubtitleView text, or else the toast
 * on failure. The download lands beside the video, outside the temporary folder, so tearDown
 * deletes it as well as stopping the player and the server. dialogView and row return null until
 * their fragment and rows exist.
 */
package app.video.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.player.PlayerController;
import hostconfig.LocalServer;
import testutil.Device;
import testutil.LoopbackServer;
import testutil.VideoScreens;

/** Job 13: a subtitle found online is saved beside the playing video and shown at its times. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleDownloadDialogTest {
    /**
     * Set only by the test that keeps its server running; the failure test stops its server at
     * once and never stores it here.
     */
    private LocalServer server;
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<VideoPlayActivity> playerScreen;
    private File saved;

    @Before
    public void setUp() {
        VideoScreens.setUp();
        // The expected download path: the video's own folder with the name beach.fr.srt, matching
        // the French result the first test picks.
        saved = new File(VideoScreens.beach.getParentFile(), "beach.fr.srt");
    }

    @After
    public void tearDown() {
        if (playerScreen != null) {
            playerScreen.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        // The device's storage outlives a test of this class.
        saved.delete();
        Device.clear();
    }

    @Test
    public void aChosenSubtitleIsDownloadedBesideTheVideoAndShown() throws Exception {
        // The server offers the English and French files named here, relative to the temporary
        // folder's root.
        server = LoopbackServer.startOnline(folder.getRoot(), "subtitles/beach.en.srt", "subtitles/beach.fr.srt");
        VideoPlayActivity player = searchFromThePlayer(true);

        Device.runUntil(() -> row(player, "beach.fr.srt") != null);
        assertNotNull(row(player, "beach.en.srt"));
        row(player, "beach.fr.srt").performClick();
        // The row click picks the French result, and the ok button of the result dialog starts the
        // download.
        dialogView(player, SubtitleSearchResultDialog.class).findViewById(R.id.dialog_button_ok).performClick();

        Device.runUntil(saved::isFile);
        // The served French file and the saved copy must hold the same content, compared as
        // strings.
        assertEquals(new String(Files.readAllBytes(new File(folder.getRoot(), "subtitles/beach.fr.srt").toPath())),
                new String(Files.readAllBytes(saved.toPath())));
        SubtitleView subtitles = player.findViewById(R.id.player_subtitle_view);
        // The check expects this French line to be on screen once playback is at 11000 ms, which
        // ties the test to the cue timing in the served file.
        PlayerController.getInstance().seekTo(11000);
        Device.runUntil(() -> "Bonjour de la plage".contentEquals(subtitles.getText()));
        assertEquals("Bonjour de la plage", subtitles.getText().toString());
        // The current item's subtitle path must point at the saved file, so the subtitle is
        // attached to the video and not only drawn.
        assertEquals(saved.getPath(), PlayerController.getInstance().getCurrentItem().getSubtitlePath());
    }

    @Test
    public void anUnreachableServerEndsTheSearchWithAMessage() throws Exception {
        // startOnline is called and the returned server is stopped at once; the test then expects
        // the search to end in failure.
        LoopbackServer.startOnline(folder.getRoot()).stop();
        VideoPlayActivity player = searchFromThePlayer(false);

        String failed = player.getString(R.string.subtitle_search_failed2);
        Device.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // After the failure neither the progress dialog nor the result dialog may remain.
        assertNull("the search progress is gone", Device.findFragment(player, SubtitleProgressDialog.class));
        assertNull(Device.findFragment(player, SubtitleSearchResultDialog.class));
    }

    /**
     * Plays the video, then menu > subtitle > download: the search keyword is the video's title.
     * With addFrench, the language link's list (the world's languages) adds French to English.
     */
    private VideoPlayActivity searchFromThePlayer(boolean addFrench) {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        VideoScreens.clickMenuEntry(player, player.getString(R.string.subtitle));
        player.findViewById(R.id.subtitle_download).performClick();
        Device.runUntil(() -> dialogView(player, SubtitleDownloadDialog.class) != null);
        View search = dialogView(player, SubtitleDownloadDialog.class);
        // The keyword field is prefilled with the video's title, beach.
        assertEquals("beach", ((EditText) search.findViewById(R.id.subtitle_edit)).getText().toString());
        if (addFrench) {
            TextView languages = search.findViewById(R.id.subtitle_language);
            ((Spanned) languages.getText()).getSpans(0, languages.length(), ClickableSpan.class)[0].onClick(languages);
            Device.runUntil(() -> Device.findFragment(player, SubtitleLanguageDialog.class) != null);
            AlertDialog choice = (AlertDialog) Device.findFragment(player, SubtitleLanguageDialog.class).getDialog();
            ListView offered = choice.getListView();
            // More than 100 entries shows that the full language list is offered.
            assertTrue(offered.getCount() > 100);
            for (int i = 0; i < offered.getCount(); i++) {
                if ("French".equals(offered.getAdapter().getItem(i))) {
                    // The loop keeps going after a match, so each item equal to French is clicked.
                    offered.performItemClick(null, i, i);
                }
            }
            choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The link text ends with the chosen languages joined by a comma, English first.
            Device.runUntil(() -> languages.getText().toString().endsWith("English,French"));
            assertTrue(languages.getText().toString(), languages.getText().toString().endsWith("English,French"));
        }
        search.findViewById(R.id.dialog_button_ok).performClick();
        return player;
    }

    private static View dialogView(VideoPlayActivity player, Class<? extends androidx.fragment.app.Fragment> type) {
        androidx.fragment.app.Fragment dialog = Device.findFragment(player, type);
        // Null while no fragment of the type is added; a found fragment's getView can also be null
        // before its view exists.
        return dialog == null ? null : dialog.getView();
    }

    /** The row of the search results that shows the subtitle's name, or null. */
    private static View row(VideoPlayActivity player, String name) {
        View results = dialogView(player, SubtitleSearchResultDialog.class);
        if (results == null) {
            return null;
        }
        RecyclerView list = results.findViewById(R.id.subtitle_search_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
