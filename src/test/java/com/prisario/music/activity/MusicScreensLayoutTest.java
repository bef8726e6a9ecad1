/*
 * Opens the music screens and dialogs the way a user reaches them, and checks with assertUsable
 * that each listed control exists, has a size and shows an icon or a label. The first test goes
 * from a view intent to the play screen, then its tempo dialog, the lyric page and search, the
 * lyric file list and its rename alert, and finally the queue. The second goes through the
 * launcher to the library tabs and the title bar, then from settings to the widget tips. The casts
 * on found views also fail the test when a view has another type. tearDown clears the player queue
 * and deletes the lyric file the first test writes.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dialog.LrcFileDialog;
import app.dialog.LrcSearchDialog;
import app.dialog.TempoDialog;
import app.dialog.WidgetTipsDialog;
import app.main.LocalAudioFragment;
import app.main.QueueFragment;
import app.player.AudioController;
import app.player.common.PermissionUtil;
import app.player.menu.AlbumPlayFragment;
import app.player.menu.PlayLyricFragment;
import app.player.menu.PlayPagerFragment;
import testutil.Device;

/**
 * The music screens and dialogs, opened as their user opens them, show every control their code
 * uses with a size and a label or an icon, and their views are of the types the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScreensLayoutTest {

    /**
     * Set in setUp; the first test builds its view intent from it.
     */
    private File song;
    /**
     * Only the first test writes this file, but tearDown deletes it after every test; deleting a
     * file that does not exist simply returns false.
     */
    private File lyricFile;

    @Before
    public void setUp() {
        Device.setUp();
        song = Device.addSong("Music/sunrise.mp3", "sunrise", "Ann", "Days", 60000);
        // Only the path is made here; the file is written later, by the first test.
        lyricFile = new File(song.getParentFile(), "sunrise.lrc");
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        // Registers the song's duration, 60000 ms, so the shadow player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        AudioController.getInstance().clearQueue();
        lyricFile.delete();
        Device.clear();
    }

    @Test
    public void playScreenItsTempoDialogQueueAndLyricFileDialogShowTheirControls() throws IOException {
        // A single LRC line timed at one second, so the lyric list has a file to show.
        Files.write(lyricFile.toPath(), "[00:01.00]First light".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg");
        MusicIntentActivity entry = Robolectric.buildActivity(MusicIntentActivity.class, view).setup().get();
        Device.runUntil(() -> Device.nextStarted(entry) != null);
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        Device.runUntil(() -> AudioController.getInstance().isPlaying());

        View play = Device.findFragment(screen, PlayPagerFragment.class).getView();
        // assertUsable first waits for the fragment's view to be laid out, so the play controls
        // are checked at their real size.
        assertUsable(play, R.id.play_black, R.id.music_play_tempo, R.id.menu_equalizer, R.id.menu_list_more,
                R.id.control_mode, R.id.control_previous, R.id.control_play_pause, R.id.control_next,
                R.id.control_play_queue, R.id.music_play_progress);
        ViewGroup dots = play.findViewById(R.id.play_indicator);
        // The adapter's count is read when the assertion runs, so any page added to the pager must
        // also get its dot.
        assertEquals("one dot per page", ((ViewPager) play.findViewById(R.id.view_pager)).getAdapter().getCount(),
                dots.getChildCount());
        // Selection alone is not enough: a dot with zero width would be selected but unseen.
        assertTrue("the first page's dot is selected", dots.getChildAt(0).isSelected() && dots.getChildAt(0).getWidth() > 0);
        assertUsable(Device.findFragment(screen, AlbumPlayFragment.class).getView(),
                R.id.music_play_favourite, R.id.music_play_effect);

        play.findViewById(R.id.music_play_tempo).performClick();
        // Idling the main looper runs the work posted by the click, so the dialog fragment exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertUsable(Device.findFragment(screen, TempoDialog.class).getView(), R.id.popup_text_pitch,
                R.id.popup_refresh_pitch, R.id.popup_seek_pitch, R.id.popup_text_speed, R.id.popup_refresh_speed,
                R.id.popup_seek_speed, R.id.btnCancel);
        // Cancel closes the tempo dialog before the pager is moved.
        Device.findFragment(screen, TempoDialog.class).getView().findViewById(R.id.btnCancel).performClick();

        // The lyric page's search opens the lyric dialog, whose "lyric files" opens the file list.
        ((ViewPager) play.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View lyricPage = Device.findFragment(screen, PlayLyricFragment.class).getView();
        assertUsable(lyricPage, R.id.music_lyric_setting, R.id.music_play_search);
        lyricPage.findViewById(R.id.music_play_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK in the search dialog starts the lyric file list, which is built from the intent the
        // play screen recorded.
        Device.findFragment(screen, LrcSearchDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        ActivityLyricList files = Robolectric.buildActivity(ActivityLyricList.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = files.findViewById(R.id.lyric_list);
        Device.runUntil(() -> list.getChildCount() > 0);
        // The long-click listener is called directly with position 0 and id 0, as a long press on
        // the first row would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View fileDialog = Device.findFragment(files, LrcFileDialog.class).getView();
        assertUsable(fileDialog, R.id.dialog_title, R.id.lyric_rename, R.id.lyric_delete);
        fileDialog.findViewById(R.id.lyric_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rename alert is a plain dialog, not a fragment, so it is taken from ShadowDialog
        // rather than through Device.findFragment.
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = findEditText(rename.getWindow().getDecorView());
        assertNotNull("the rename alert has the name field", name);
        // The field starts with the file name without its extension: sunrise.lrc gives sunrise.
        assertEquals("sunrise", name.getText().toString());
        assertTrue("the name field has a size", name.getWidth() > 0 && name.getHeight() > 0);
        rename.dismiss();

        // The queue button opens the queue, whose rows show their drag handle and menu button.
        play.findViewById(R.id.control_play_queue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The queue fragment is found by the tag it was added under, its class's simple name.
        RecyclerView queue = ((QueueFragment) screen.getSupportFragmentManager().findFragmentByTag(
                QueueFragment.class.getSimpleName())).getView().findViewById(R.id.recyclerview);
        // Queue rows are bound after the fragment appears, so the test waits for the first one.
        Device.runUntil(() -> queue.getChildCount() > 0);
        assertUsable(queue.getChildAt(0), R.id.music_item_drag, R.id.music_item_title, R.id.music_item_menu);
    }

    @Test
    public void libraryRowsTitleBarAndWidgetTipsShowTheirControls() {
        // The launcher's welcome screen scans the device and opens the main screen.
        android.app.Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().get();
        // Clicking the music tab shows LocalAudioFragment, which is looked up next.
        main.findViewById(R.id.main_tab_music).performClick();
        View audio = Device.findFragment(main, LocalAudioFragment.class).getView();
        // row returns null until a visible item menu is on screen, so this waits for the first
        // song row to be bound.
        Device.runUntil(() -> row(audio, R.id.music_item_menu) != null);
        assertUsable(audio, R.id.tab_layout, R.id.pager);
        assertUsable(row(audio, R.id.music_item_menu), R.id.music_item_image, R.id.music_item_title,
                R.id.music_item_artist, R.id.music_item_menu);
        View decor = main.getWindow().getDecorView();
        assertUsable(decor, R.id.main_title_image_more);
        // The search button is found by its content description, as it is checked without an id.
        // The cast fails the test if the view is not an ImageView.
        ImageView search = (ImageView) described(decor, main.getString(R.string.title_search));
        assertTrue("the search button shows its icon", search.getDrawable() != null && search.getWidth() > 0);

        ((ViewPager) audio.findViewById(R.id.pager)).setCurrentItem(1);
        Device.runUntil(() -> row(audio, R.id.music_item_album) != null);
        assertUsable(row(audio, R.id.music_item_album), R.id.music_item_album, R.id.music_item_title,
                R.id.music_item_menu);

        // Settings' widget row opens the widget screen, whose "how to add" opens the tips.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.preference_widget).performClick();
        ActivityWidget widgets = Robolectric.buildActivity(ActivityWidget.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        widgets.findViewById(R.id.widget_how_to_add).performClick();
        // Runs the posted work that shows the tips dialog before its fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View tips = Device.findFragment(widgets, WidgetTipsDialog.class).getView();
        assertUsable(tips, R.id.tips, R.id.dialog_widget_left, R.id.dialog_widget_right, R.id.dialog_widget_pager,
                R.id.dialog_widget_indicator);
    }

    /** Each view is there, laid out with a size, and shows its label or its icon. */
    private static void assertUsable(View root, int... ids) {
        // Waits for the root's first layout; until then every width below would still be zero.
        Device.runUntil(() -> root.getWidth() > 0);
        for (int id : ids) {
            View view = root.findViewById(id);
            // Each failure is labelled with the id's resource entry name, so the message names the
            // control.
            String name = root.getResources().getResourceEntryName(id);
            assertNotNull(name, view);
            assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
            // Image views must have a drawable. Text views other than EditText must have text,
            // since an empty input field still works. Any other view is checked for size only.
            if (view instanceof ImageView) {
                assertNotNull(name + " shows an icon", ((ImageView) view).getDrawable());
            } else if (view instanceof TextView && !(view instanceof EditText)) {
                assertTrue(name + " shows a label", ((TextView) view).getText().length() > 0);
            }
        }
    }

    /** The first list row that holds the view with the given id. */
    private static View row(View root, int id) {
        View found = root.findViewById(id);
        // A hidden match counts as absent, so callers polling with runUntil wait until the row is
        // actually on screen.
        if (found == null || !found.isShown()) {
            return null;
        }
        View row = found;
        // Climbs to the ancestor whose parent is a RecyclerView, which is the whole row. The loop
        // has no other stop, so the view must sit inside a RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The view whose content description is the given text. */
    private static View described(View view, String description) {
        // String.valueOf turns a missing description into the text null, so views with no
        // description do not match a real label.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // Depth-first, children in order: the first match in tree order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = described(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches depth-first, children in order, and returns the first EditText in the tree, or null
     * when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
