/*
 * Checks that an audio file viewed from another app opens the music player. An ACTION_VIEW intent
 * for the file must resolve, through the manifest, to MusicIntentActivity. That activity then
 * starts MusicPlayActivity and finishes itself. Each test runs between Device.setUp and
 * Device.clear. The song and media store are in place, and permissions granted, before the entry
 * screen is built.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.mine.videoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.player.AudioController;
import app.player.common.PermissionUtil;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicIntentActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        // The app's player outlives the test: clearing its queue stops the song, so no later
        // test finds music playing.
        AudioController.getInstance().clearQueue();
        Device.clear();
    }

    @Test
    public void anAudioFileViewedFromAnotherAppOpensTheMusicPlayer() {
        File song = Device.addSong("Download/voice.mp3", "voice", "Ann", "Days", 120000);
        Device.installMediaStore();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, because setup() runs its onCreate
        // straight away.
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());

        // Another app asks the system to view the file; the manifest's filter picks this screen.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg");
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        // The assertion is on the resolved activity's class name, so a change to the manifest's
        // intent filter is caught even before the activity runs.
        assertEquals(MusicIntentActivity.class.getName(), target.activityInfo.name);

        // setup() takes the activity through create, start and resume and makes it visible, as a
        // real launch would.
        MusicIntentActivity entry = Robolectric.buildActivity(MusicIntentActivity.class, view).setup().get();
        // The hand-off to the player may come after setup() returns, so the test polls for a
        // started activity rather than reading it at once.
        Device.runUntil(() -> Device.nextStarted(entry) != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertNotNull("a screen is opened", next);
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the entry screen closes", entry.isFinishing());
        // Not scanned yet: the title reads as the media store would list it.
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, next).setup().get();
        // The title reads as title, hyphen, artist, as in the play screen's other test. Here the
        // artist slot holds MediaStore.UNKNOWN_STRING, not the Ann passed to addSong.
        assertEquals("voice-" + MediaStore.UNKNOWN_STRING, ((TextView) player.findViewById(R.id.play_title)).getText().toString());
    }
}
