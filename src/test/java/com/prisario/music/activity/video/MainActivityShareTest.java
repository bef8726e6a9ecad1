/*
 * Starts the app through the welcome screen's launch path with two videos in one folder and one
 * song, then opens the folder's menu and a song's menu and checks the share intent each one
 * starts. Each share must arrive inside a chooser that grants read access, which sent checks and
 * unwraps. served resolves every stream URI through the app's own content resolver to a name and a
 * size, and describe builds the same text from the file on disk. Comparing those two strings
 * checks that the provider serves the right files without depending on how it spells its paths.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dialog2.MediaItemDialog;
import app.main.MusicListFragment;
import app.player.common.PermissionUtil;
import base.MediaSetMenuDialog;
import testutil.Device;
import ui.video.VideoFolderFragment2;

/**
 * Job 42: sharing from the main screen. A folder's menu shares all its videos, a song's menu shares the song;
 * other apps get the files as content URIs of the app's file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityShareTest {
    /**
     * Must match the authority the app's file provider declares; served fails on any stream URI
     * with another authority.
     */
    private static final String AUTHORITY = "com.mine.videoplayer.fileprovider";

    /**
     * Files the device helper created, kept so describe can build each one's expected name and
     * size.
     */
    private File beach;
    private File hills;
    private File song;
    /**
     * Built in setUp from the intent the welcome screen starts; row searches this activity's
     * fragments.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Device.setUp();
        beach = Device.addVideo("Movies/Trips/beach.mp4", "beach", 60000);
        hills = Device.addVideo("Movies/Trips/hills.mp4", "hills", 90000);
        song = Device.addSong("Music/one.mp3", "First Song", "Ann", "Days", 180000);
        Device.installMediaStore();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so the test runs the path where the permissions are
        // already held.
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());

        // Started with the launcher intent, as the home screen would; the main screen is then
        // built from the intent the welcome screen starts, not from a fresh one.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().visible().get();
        // Waits for both rows because the test body clicks each of them without waiting again.
        Device.runUntil(() -> row(VideoFolderFragment2.class, "Trips") != null
                && row(MusicListFragment.class, "First Song") != null);
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void folderMenuSharesItsVideosAndSongMenuSharesTheSong() {
        // The folder tab: the folder's menu > Share sends both videos at once.
        main.findViewById(R.id.main_tab_folder).performClick();
        // The row's more button opens a MediaSetMenuDialog; the test waits for it before clicking
        // the Share entry by its shown text.
        row(VideoFolderFragment2.class, "Trips").findViewById(R.id.video_folder_item_more).performClick();
        Device.runUntil(() -> Device.findFragment(main, MediaSetMenuDialog.class) != null);
        Device.clickShown(main.getString(R.string.share));
        Device.runUntil(() -> Device.nextStarted(main) != null);

        Intent send = sent(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/*", send.getType());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Trips holds two videos, so the multiple-send list must hold exactly two URIs.
        assertEquals(2, uris.size());
        // A set, so the order the folder lists its videos in is not part of the check.
        Set<String> contents = new HashSet<>();
        for (Uri uri : uris) {
            contents.add(served(uri));
        }
        assertEquals(Set.of(describe(beach), describe(hills)), contents);

        // The music tab: a song's menu > share sends the song.
        main.findViewById(R.id.main_tab_music).performClick();
        row(MusicListFragment.class, "First Song").findViewById(R.id.music_item_menu).performClick();
        Device.runUntil(() -> Device.findFragment(main, MediaItemDialog.class) != null);
        // Unlike the folder menu, the song dialog's share entry is clicked by its id, icon1, not
        // by its text.
        Device.findFragment(main, MediaItemDialog.class).getDialog().findViewById(R.id.icon1).performClick();
        Device.runUntil(() -> Device.nextStarted(main) != null);

        send = sent(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // A single send carries one Uri in EXTRA_STREAM rather than a list.
        assertEquals(describe(song), served(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /** The share intent inside a chooser; the receiving app may read the URIs it names. */
    private static Intent sent(Intent chooser) {
        assertNotNull("share starts a chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The grant must be on the inner intent, the one the receiving app gets, not on the
        // chooser.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    /** Checks the URI is one of the app's file provider; returns the name and size of the file it serves. */
    private String served(Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        // A null projection makes a FileProvider answer with its OpenableColumns display name and
        // size; try-with-resources closes the cursor on every path.
        try (Cursor cursor = main.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue("the provider knows " + uri, cursor != null && cursor.moveToFirst());
            String name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
            // For example, a 1234-byte beach.mp4 gives "beach.mp4 1234", the same form describe
            // builds.
            return name + " " + size;
        }
    }

    private static String describe(File file) {
        // Same name, space and size form as served, so the two compare as plain strings.
        return file.getName() + " " + file.length();
    }

    /** The row of the fragment's list that shows the text, or null. */
    private View row(Class<? extends Fragment> type, String text) {
        // Returns null rather than failing, so it can be polled inside runUntil until the fragment
        // exists, has its view and has bound the row.
        Fragment fragment = Device.findFragment(main, type);
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // Only children the RecyclerView currently holds are searched, so a row scrolled out of
        // view counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
