/*
 * Robolectric tests for the USB device browser. Each drive is simulated by a folder named USB1 or
 * USB2 placed beside the external storage directory. The tests open ActivityUsbDevice either
 * through its start method or from the USB row on the main screen's folder tab. They check the
 * listed names, moving into folders, and back handling, including after the activity is recreated.
 * The last test never creates its drive folder: the row then shows a permission dialog and a
 * folder-tree picker, and the picked tree's uri is passed on in the "file" extra.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.UsbFile;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import app.player.common.PermissionUtil;
import app.video.dialog.UsbPermissionDialog;
import testutil.Device;
import ui.video.VideoFolderFragment2;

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
        // A text file sits among the videos so the test can check that non-media files are
        // filtered out.
        write(new File(device, "notes.txt"));

        // As the folder tab opens a device whose path is readable: the path stands for its uri.
        Activity host = Robolectric.setupActivity(Activity.class);
        ActivityUsbDevice.start(host, UsbFile.create(device.getPath(), device.getPath()));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityUsbDevice.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so the views are laid out and can take clicks.
        ActivityUsbDevice screen = Robolectric.buildActivity(ActivityUsbDevice.class, intent).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);

        assertEquals("USB1", screen.getSupportActionBar().getTitle().toString());
        // Names show without their extension, so "clip" stands for clip.mp4; the listing loads
        // asynchronously, hence the wait.
        Device.runUntil(() -> Device.texts(list).contains("clip"));
        List<String> shown = Device.texts(list);
        assertTrue(shown.toString(), shown.contains("Movies") && shown.contains("clip"));
        assertFalse("only folders and media are listed", shown.contains("notes"));

        // Opening Movies replaces the root listing with that folder's contents, which is why
        // "clip" must disappear.
        Device.clickableShowing(list, "Movies").performClick();
        Device.runUntil(() -> Device.texts(list).contains("trip"));
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains("trip"));
        assertFalse(Device.texts(list).contains("clip"));

        // Back goes up to the device's root first, and only then closes the screen.
        screen.onBackPressed();
        Device.runUntil(() -> Device.texts(list).contains("clip"));
        assertTrue(Device.texts(list).contains("clip"));
        assertFalse(screen.isFinishing());
        // At the root, back finishes the screen at once, so no wait is needed before the check.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void afterARotationTheToolbarBackStillWalksUpFirst() throws IOException {
        File device = new File(Environment.getExternalStorageDirectory().getParentFile(), "USB1");
        write(new File(device, "clip.mp4"));
        write(new File(device, "Movies/trip.mp4"));
        Activity host = Robolectric.setupActivity(Activity.class);
        ActivityUsbDevice.start(host, UsbFile.create(device.getPath(), device.getPath()));
        ActivityController<ActivityUsbDevice> controller = Robolectric.buildActivity(ActivityUsbDevice.class,
                shadowOf(host).getNextStartedActivity()).setup().visible();
        // recreate rebuilds the activity as a rotation would, so the screen is fetched from the
        // controller afterwards to get the new instance.
        controller.recreate();
        ActivityUsbDevice screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains("clip"));
        Device.clickableShowing(list, "Movies").performClick();
        Device.runUntil(() -> Device.texts(list).contains("trip"));

        Toolbar toolbar = ((CustomToolbarLayout) screen.findViewById(R.id.custom_toolbar_layout)).getToolbar();
        // Clicks every ImageButton in the toolbar; the up arrow is among them, and it must walk up
        // a folder just as back does.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Device.runUntil(() -> Device.texts(list).contains("clip"));
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains("clip"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theFolderTabsUsbRowOpensAReadableDrive() throws IOException {
        File drive = new File(Environment.getExternalStorageDirectory().getParentFile(), "USB1");
        // The drive holds a file, so its folder exists and the app can read it; the row therefore
        // opens the browser directly.
        write(new File(drive, "clip.mp4"));
        MainActivity main = openFolderTab(drive);

        usbRow(main).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityUsbDevice.class.getName(), open.getComponent().getClassName());
        ActivityUsbDevice screen = Robolectric.buildActivity(ActivityUsbDevice.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        Device.runUntil(() -> Device.texts(list).contains("clip"));
        assertTrue(Device.texts(list).toString(), Device.texts(list).contains("clip"));
    }

    @Test
    public void aDriveTheAppCannotReadOpensOnTheFolderTreeTheUserPicks() {
        // Nothing is written under USB2, so this drive's folder is never created.
        File drive = new File(Environment.getExternalStorageDirectory().getParentFile(), "USB2");
        MainActivity main = openFolderTab(drive);

        // The row asks for the drive's folder tree; the system picker answers with it.
        usbRow(main).performClick();
        Device.runUntil(() -> Device.findFragment(main, UsbPermissionDialog.class) != null);
        // The dialog's confirm button leads to the system folder-tree picker, which the test then
        // answers itself.
        Device.findFragment(main, UsbPermissionDialog.class).getDialog().findViewById(R.id.confirm).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // A tree uri in the external storage documents provider's form, returned as the data of an
        // OK result.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/USB2%3A");
        // Delivers the result to the main activity as if the picker had returned it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));

        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("the picked tree opens the drive", open);
        assertEquals(ActivityUsbDevice.class.getName(), open.getComponent().getClassName());
        // The "file" extra carries a UsbFile whose uri is the picked tree, standing in for the
        // unreadable path.
        assertEquals(tree.toString(), ((UsbFile) open.getParcelableExtra("file")).getUri());
    }

    /** Plugs in the drive, starts the app from its launcher and shows the main screen's folder tab. */
    private static MainActivity openFolderTab(File drive) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a mounted, removable, non-primary volume backed by the drive folder, so the
        // storage manager reports it as a USB drive.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                drive.getName(), drive, "USB drive", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsRemovable(true).build());
        Device.addVideo("Movies/beach.mp4", "beach", 60000);
        Device.installMediaStore();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        // Launches the app as the launcher would, waits for the welcome screen to start its next
        // activity, and builds the main screen from that intent.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Device.runUntil(() -> Device.nextStarted(welcome) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().get();
        main.findViewById(R.id.main_tab_folder).performClick();
        Device.runUntil(() -> usbRow(main) != null);
        assertNotNull("the folder tab lists the drive", usbRow(main));
        return main;
    }

    private static View usbRow(MainActivity main) {
        VideoFolderFragment2 folders = Device.findFragment(main, VideoFolderFragment2.class);
        // Returns null until the folder fragment is attached and its view exists, so callers that
        // poll with runUntil simply retry.
        if (folders == null || folders.getView() == null) {
            return null;
        }
        // The row is found by its visible text, the usb_device string.
        return Device.clickableShowing(folders.getView().findViewById(R.id.recyclerview), main.getString(R.string.usb_device));
    }

    private static void write(File file) throws IOException {
        // mkdirs creates missing parents such as Movies; each file is 1024 zero bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1024]);
    }
}
