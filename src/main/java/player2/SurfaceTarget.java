/*
 * Pairs an optional Surface with a type code that getState reports; among the factories, only
 * codes 1 and 2 carry a surface. As a PlaybackListener, it attaches its surface to a player in
 * onStateChanged and detaches it by passing null in onError, and it accepts either an
 * engine.MediaPlayerWrapper or a plain MediaPlayer.
 */
package player2;

import android.media.MediaPlayer;
import android.view.Surface;

public class SurfaceTarget implements PlaybackListener {
    private final Surface surface;
    private final int type;

    public SurfaceTarget(Surface surface, int type) {
        this.surface = surface;
        this.type = type;
    }

    public static SurfaceTarget createDisabled() {
        return new SurfaceTarget(null, 4);
    }

    public static SurfaceTarget createDefault() {
        return new SurfaceTarget(null, 0);
    }

    public static SurfaceTarget fromSurface(Surface surface) {
        return new SurfaceTarget(surface, 1);
    }

    public static SurfaceTarget createHidden() {
        return new SurfaceTarget(null, 3);
    }

    public static SurfaceTarget fromSurfaceMode2(Surface surface) {
        return new SurfaceTarget(surface, 2);
    }

    @Override
    public int getState() {
        return type;
    }

    @Override
    public void onStateChanged(Object player) {
        // Any object that is not a wrapper is cast to MediaPlayer, so another type throws
        // ClassCastException; MediaPlayerCore passes its MediaPlayer here when a player is created
        // or the output changes.
        if (player instanceof engine.MediaPlayerWrapper) {
            ((engine.MediaPlayerWrapper) player).setSurface(surface);
        } else {
            ((MediaPlayer) player).setSurface(surface);
        }
    }

    @Override
    public void onError(Object player) {
        if (player instanceof engine.MediaPlayerWrapper) {
            ((engine.MediaPlayerWrapper) player).setSurface(null);
        } else {
            ((MediaPlayer) player).setSurface(null);
        }
    }
}
