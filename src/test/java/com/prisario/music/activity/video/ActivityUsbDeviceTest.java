package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.UsbFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityUsbDeviceTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void aReadableDeviceListsItsVideosAndBackWalksUpBeforeClosing() throws IOException {
        // The mounted device: a folder the app can read (the USB hardware is not simulated).
        File device = new File(Environment.getExternalStorageDirectory().getParentFile(), "USB1");
        write(new File(device, "clip.mp4"));
        write(new File(device, "Movies/trip.mp4"));
        write(new File(device, "notes.txt"));

        // As the folder tab opens a device whose path is readable: the path stands for its uri.
        Activity host = Robolectric.setupActivity(Activity.class);
        ActivityUsbDevice.start(host, UsbFile.create(device.getPath(), device.getPath()));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityUsbDevice.class.getName(), intent.getComponent().getClassName());
        ActivityUsbDevice screen = Robolectric.buildActivity(ActivityUsbDevice.class, intent).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);

        assertEquals("USB1", screen.getSupportActionBar().getTitle().toString());
        Device.runUntil(() -> Device.texts(list).contains("clip"));
        List<String> shown = Device.texts(list);
        assertTrue(shown.toString(), shown.contains("Movies") && shown.contains("clip"));
        assertFalse("only folders and media are listed", shown.contains("notes"));

        rowOf(list, "Movies").performClick();
        Device.runUntil(() -> Device.texts(list).contains("trip"));
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains("trip"));
        assertFalse(Device.texts(list).contains("clip"));

        // Back goes up to the device's root first, and only then closes the screen.
        screen.onBackPressed();
        Device.runUntil(() -> Device.texts(list).contains("clip"));
        assertTrue(Device.texts(list).contains("clip"));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1024]);
    }

    /** The clickable view under root that shows the text. */
    private static View rowOf(View root, String text) {
        if (root.isClickable() && Device.texts(root).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowOf(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
