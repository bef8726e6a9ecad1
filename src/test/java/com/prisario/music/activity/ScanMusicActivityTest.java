/*
 * Covers the music library rescan. ScanMusicActivity starts MediaScanService, and the test builds
 * that service itself from the recorded intent, since Robolectric only records started services.
 * After polling MediaScanService.isScanning until it is false, the test reads the outcome from
 * MediaLibrary. The tests cover a full walk that finds a file the media store lacks, a scan
 * limited to folders picked in ScanSettingActivity, and a scan with the media store unreachable.
 * The service controller is kept in a field so tearDown can destroy the last one started.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.service.MediaScanService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.player.common.PermissionUtil;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

/** The music library rescan: a walk of the storage for songs the media store does not list. */
@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {
    /**
     * Holds the most recent service controller; it stays null when a test starts none, which
     * tearDown checks.
     */
    private ServiceController<MediaScanService> service;

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        Device.clear();
    }

    @Test
    public void rescanAddsTheSongsTheMediaStoreLacksAndKeepsTheListedOnes() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Device.addSong("Music/Road/anthem.mp3", "Anthem", "Ann", "Days", 180000);
        // A song file the media store does not list.
        File demo = new File(Environment.getExternalStorageDirectory(), "Music/Demos/demo.mp3");
        // Only the file's presence, name and folder matter here; its bytes are all zero.
        demo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(demo)) {
            out.write(new byte[1024]);
        }
        Device.installMediaStore();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        // The app's start fills the library from the media store.
        MediaScanner.getInstance().scan(false);

        // The rescan screen starts the scan service and shows its result.
        ScanMusicActivity screen = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        // The recorded start intent is used to build the service; it is null if the screen started
        // no service.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the screen starts the scan", start);
        // The arguments are the start flags, 0, and the start id, 1; the second test's later start
        // uses id 2.
        service = Robolectric.buildService(MediaScanService.class, start).create().startCommand(0, 1);
        // The scan may still be running after startCommand returns, so the static flag is polled.
        Device.runUntil(() -> !MediaScanService.isScanning());
        assertTrue("the screen shows the scan ended", screen.findViewById(R.id.scan_music_done).isShown());

        Map<String, MediaItem> songs = new HashMap<>();
        for (MediaItem item : MediaLibrary.queryItems(0, new MediaSet(-1), false)) {
            songs.put(item.getPath(), item);
        }
        // The set of library paths goes in the message, so a failure shows what the walk found.
        assertNotNull("the walk's song is in the library: " + songs.keySet(), songs.get(demo.getPath()));
        MediaItem anthem = songs.get(new File(Environment.getExternalStorageDirectory(), "Music/Road/anthem.mp3").getPath());
        assertEquals("Anthem", anthem.getTitle());
        // 180000 is the duration given to addSong for anthem, so an equal value means the
        // media-store entry was kept through the rescan.
        assertEquals("the media store's data stays", 180000, anthem.getDuration());
    }

    @Test
    public void aScanOfChosenFoldersAddsTheirSongsOnly() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // No songs exist yet, so this first scan leaves the library empty, which the final
        // assertion relies on.
        Device.installMediaStore();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        ScanMusicActivity screen = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        service = Robolectric.buildService(MediaScanService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Device.runUntil(() -> !MediaScanService.isScanning());
        // The first service is destroyed before the field is overwritten, leaving tearDown only
        // the second one.
        service.destroy();
        // Two new songs in two folders; only one folder is chosen.
        File demo = write("Music/Demos/demo.mp3");
        write("Music/Other/other.mp3");

        // Once the scan ends, the screen offers the folder choice; its result is scanned.
        assertTrue(screen.findViewById(R.id.scan_music_folders).isShown());
        screen.findViewById(R.id.scan_music_folders).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ScanSettingActivity.class.getName(), choice.intent.getComponent().getClassName());
        // The reply follows the one ScanSettingActivity sends: a selectPaths list holding the
        // chosen folder, demo.mp3's parent directory.
        Intent chosen = new Intent().putStringArrayListExtra("selectPaths", new ArrayList<>(List.of(demo.getParent())));
        shadowOf(screen).receiveResult(choice.intent, Activity.RESULT_OK, chosen);
        // Start id 2, since this is the service's second start in this test.
        service = Robolectric.buildService(MediaScanService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        Device.runUntil(() -> !MediaScanService.isScanning());

        List<String> paths = new ArrayList<>();
        for (MediaItem item : MediaLibrary.queryItems(0, new MediaSet(-1), false)) {
            paths.add(item.getPath());
        }
        // Equality with a one-item list shows that other.mp3, in the folder not chosen, was not
        // added.
        assertEquals(List.of(demo.getPath()), paths);
        assertTrue(screen.findViewById(R.id.scan_music_done).isShown());
    }

    @Test
    public void aScanThatCannotReadTheMediaStoreKeepsTheLibrary() {
        Device.addSong("Music/Road/anthem.mp3", "Anthem", "Ann", "Days", 180000);
        Device.installMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getPermissions());
        MediaScanner.getInstance().scan(false);
        // The count comes from the scan that could still read the media store, for comparison
        // after the failed one.
        int songs = MediaLibrary.queryItems(0, new MediaSet(-1), false).size();

        // The media store cannot be reached any more, and the library is scanned again.
        ShadowContentResolver.reset();
        MediaScanner.getInstance().scan(false);
        assertEquals("the songs stay", songs, MediaLibrary.queryItems(0, new MediaSet(-1), false).size());
    }

    /**
     * Writes 1024 zero bytes at the path under external storage, creating missing parent folders
     * first, and returns the file.
     */
    private static File write(String relativePath) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }
}
