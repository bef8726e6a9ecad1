package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import hostconfig.HostSettings;
import testutil.Device;
import testutil.LoopbackServer;

/** Job 34: the settings' update check marks a newer version on the server, and only a newer one. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsUpdateTest {
    private LoopbackServer server;

    @Before
    public void setUp() {
        Device.setUp();
        // The installed app is version 5.
        String name = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name)
                .setLongVersionCode(5);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
        Device.clear();
    }

    @Test
    public void aNewerVersionIsMarkedAndTheSameVersionIsNot() throws Exception {
        server = new LoopbackServer();
        server.serve("/newer/update.json", resource("/update/newer.json"), "application/json");
        server.serve("/same/update.json", resource("/update/same.json"), "application/json");
        long started = System.currentTimeMillis();
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View mark = settings.findViewById(R.id.check_new);
        assertEquals(View.GONE, mark.getVisibility());

        // The rows ignore a tap within half a second of the previous one.
        HostSettings.setBaseUrl(HostSettings.SERVICE_UPDATE, server.url("/newer"));
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.layout_settings_update_check).performClick();
        Device.runUntil(() -> mark.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mark.getVisibility());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the newer version is offered", offer);
        assertEquals(settings.getString(R.string.h8_update_available, "1.6"),
                shadowOf(offer).getMessage().toString());
        offer.dismiss();

        HostSettings.setBaseUrl(HostSettings.SERVICE_UPDATE, server.url("/same"));
        long tapped = System.currentTimeMillis();
        Device.runUntil(() -> System.currentTimeMillis() - tapped > 500);
        settings.findViewById(R.id.layout_settings_update_check).performClick();
        Device.runUntil(() -> mark.getVisibility() == View.GONE);
        assertEquals(View.GONE, mark.getVisibility());
        assertTrue(server.requests().contains("/same/update.json"));
        assertEquals(settings.getString(R.string.h8_update_latest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withItsSwitchOffTheRowChecksNothing() throws Exception {
        server = new LoopbackServer();
        server.serve("/newer/update.json", resource("/update/newer.json"), "application/json");
        HostSettings.setBaseUrl(HostSettings.SERVICE_UPDATE, server.url("/newer"));
        long started = System.currentTimeMillis();
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.image_update_switch).performClick();
        assertFalse(settings.findViewById(R.id.image_update_switch).isSelected());

        long tapped = System.currentTimeMillis();
        Device.runUntil(() -> System.currentTimeMillis() - tapped > 500);
        settings.findViewById(R.id.layout_settings_update_check).performClick();
        Device.runUntil(() -> System.currentTimeMillis() - tapped > 1000);
        assertTrue(server.requests().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private File resource(String path) throws Exception {
        return new File(getClass().getResource(path).toURI());
    }
}
