/*
 * Runs the settings screen's update check against a loopback server whose answer is the
 * update.json written into a temporary folder, and checks the new-version mark, the offer dialog
 * and the toasts. setUp fixes the installed version code at 5, so an answer of 6 counts as newer
 * and an answer of 5 as current. The first test rewrites the file between taps on the same running
 * server, then stops the server to produce the unreachable case. tearDown stops any server still
 * set and clears the device state.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import hostconfig.LocalServer;
import testutil.Device;
import testutil.LoopbackServer;

/**
 * Job 34: the settings' update check marks a newer version on the server, and only a newer one,
 * and says when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsUpdateTest {
    /**
     * Kept in a field so tearDown can stop it when a test fails before stopping it itself.
     */
    private LocalServer server;
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
        // The installed app is version 5.
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // Sets the version code that the package manager reports for this app, the value the
        // answers 6 and 5 are compared against.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name)
                .setLongVersionCode(5);
    }

    @After
    public void tearDown() {
        // Null when the test started no server or already stopped it, so tearDown never stops one
        // twice.
        if (server != null) {
            server.stop();
        }
        Device.clear();
    }

    @Test
    public void aNewerVersionIsMarkedTheSameVersionIsNotAndAnUnreachableServerIsReported() throws Exception {
        // The server is started on the temporary folder, and update.json written there is the
        // answer the check receives.
        server = LoopbackServer.startOnline(folder.getRoot());
        File answer = new File(folder.getRoot(), "update.json");
        Files.write(answer.toPath(), "{\"versionCode\": 6, \"versionName\": \"1.6\"}".getBytes(StandardCharsets.UTF_8));
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View mark = settings.findViewById(R.id.check_new);
        assertEquals(View.GONE, mark.getVisibility());

        tapAfterHalfASecond(settings.findViewById(R.id.layout_settings_update_check));
        // The check completes some time after the tap, so the test polls until the mark shows
        // instead of asserting right away.
        Device.runUntil(() -> mark.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mark.getVisibility());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the newer version is offered", offer);
        // The message is formatted with versionName "1.6", not with versionCode 6.
        assertEquals(settings.getString(R.string.h8_update_available, "1.6"),
                shadowOf(offer).getMessage().toString());
        // Closing the offer keeps it from lingering while the later checks run.
        offer.dismiss();

        // Version code 5 equals the installed one, and an equal version is not newer, so the mark
        // must go back to GONE and the "latest" toast must show.
        Files.write(answer.toPath(), "{\"versionCode\": 5, \"versionName\": \"1.5\"}".getBytes(StandardCharsets.UTF_8));
        tapAfterHalfASecond(settings.findViewById(R.id.layout_settings_update_check));
        Device.runUntil(() -> mark.getVisibility() == View.GONE);
        assertEquals(View.GONE, mark.getVisibility());
        assertEquals(settings.getString(R.string.h8_update_latest), ShadowToast.getTextOfLatestToast());

        // With the server stopped the check says it failed.
        server.stop();
        // Cleared because the test already stopped the server, so tearDown skips it.
        server = null;
        tapAfterHalfASecond(settings.findViewById(R.id.layout_settings_update_check));
        String failed = settings.getString(R.string.h8_update_failed);
        // Polls for the exact failure text, because until the check fails, the "latest" toast from
        // the previous step is still the latest one.
        Device.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withItsSwitchOffTheRowChecksNothing() throws Exception {
        server = LoopbackServer.startOnline(folder.getRoot());
        Files.write(new File(folder.getRoot(), "update.json").toPath(),
                "{\"versionCode\": 6, \"versionName\": \"1.6\"}".getBytes(StandardCharsets.UTF_8));
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The update switch starts selected, so this one tap turns it off, as the next assertion
        // confirms.
        tapAfterHalfASecond(settings.findViewById(R.id.image_update_switch));
        assertFalse(settings.findViewById(R.id.image_update_switch).isSelected());

        tapAfterHalfASecond(settings.findViewById(R.id.layout_settings_update_check));
        long tapped = System.currentTimeMillis();
        // An absence can't be polled for, so the test waits a fixed 500 ms after the tap, then
        // asserts that no mark and no dialog appeared, even though the server still offers version
        // 6.
        Device.runUntil(() -> System.currentTimeMillis() - tapped > 500);
        assertEquals(View.GONE, settings.findViewById(R.id.check_new).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The rows ignore a tap within half a second of the previous one. */
    private static void tapAfterHalfASecond(View row) {
        // Each call measures from its own start, so two calls in a row always leave more than 500
        // ms between taps.
        long now = System.currentTimeMillis();
        Device.runUntil(() -> System.currentTimeMillis() - now > 500);
        row.performClick();
    }
}
