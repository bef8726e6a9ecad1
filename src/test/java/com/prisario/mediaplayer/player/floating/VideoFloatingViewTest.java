/*
 * Checks that the player's float button hands the playing video over to a floating window. After
 * the player screen finishes, the window is found among the views held by Robolectric's window
 * manager. Its texture listener is then called by hand, and the test waits for the picture to turn
 * opaque before checking the player state. The window's close button must remove it and stop
 * playback. setUp grants the draw-over-apps permission before any window is added.
 */
package com.prisario.mediaplayer.player.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.player.PlayerController;
import player2.PlayerManager;
import testutil.Device;
import testutil.VideoScreens;

/** Job 12: the floating video window, opened from the player's overlay. */
@RunWith(RobolectricTestRunner.class)
public class VideoFloatingViewTest {
    /**
     * Held so the player activity can be driven through pause, stop and destroy once the window is
     * closed.
     */
    private ActivityController<VideoPlayActivity> playerScreen;

    @Before
    public void setUp() {
        VideoScreens.setUp();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        Device.clear();
    }

    @Test
    public void theFloatButtonMovesTheVideoIntoAWindowThatItsCloseButtonRemoves() {
        playerScreen = VideoScreens.play(VideoScreens.openMain(), "beach");
        VideoPlayActivity player = playerScreen.get();
        View floatButton = player.findViewById(R.id.video_overlay_float);
        floatButton.performClick(); // shows the controls
        // The second click, made while the controls are showing, is the one that floats the video.
        floatButton.performClick();
        Device.runUntil(player::isFinishing);

        assertTrue("the player screen closes", player.isFinishing());
        VideoFloatingView window = floatingWindow();
        assertNotNull("the video shows in a floating window", window);
        // The window's picture is ready, as when the device has drawn it.
        TextureView picture = window.findViewById(R.id.float_texture_view);
        // The listener the window installed is invoked directly with a 640x360 surface, standing
        // in for the device drawing it.
        picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Full alpha is waited for as the sign that the picture has been revealed.
        Device.runUntil(() -> picture.getAlpha() == 1f);
        assertEquals("the window shows the video", 2, PlayerManager.getInstance().getListener().getState());
        assertTrue(PlayerController.getInstance().isPlaying2());
        assertNotNull("the window stays", floatingWindow());
        assertEquals("no more loading", View.GONE, window.findViewById(R.id.loading_progress_bar).getVisibility());

        window.findViewById(R.id.float_close).performClick();
        // Removal is detected by floatingWindow returning null once the window manager no longer
        // holds the view.
        Device.runUntil(() -> floatingWindow() == null);
        assertNull("its close button removes it", floatingWindow());
        assertFalse(PlayerController.getInstance().isPlaying2());
        // Runs the finished player through the rest of its lifecycle.
        playerScreen.pause().stop().destroy();
    }

    private static VideoFloatingView floatingWindow() {
        // Scans the views the shadow window manager has added and returns the first
        // VideoFloatingView, or null when none is attached.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (view instanceof VideoFloatingView) {
                return (VideoFloatingView) view;
            }
        }
        return null;
    }
}
