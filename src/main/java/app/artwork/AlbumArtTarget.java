/*
 * A Glide target that creates a shortcut for a media set from the first load outcome. The shortcut
 * gets the loaded bitmap as its icon, or null when the load fails or is cleared.
 */
package app.artwork;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.mediaplayer.entity.MediaSet;

import app.drawable.ShortcutUtil;
import util.AppContext;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class AlbumArtTarget extends CustomTarget {
    /**
     * Latches to true on the first callback, so a clear that follows a successful load does
     * nothing.
     */
    private boolean loaded;
    private final MediaSet mediaSet;

    public AlbumArtTarget(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The request must load a Bitmap, because any other resource type throws
        // ClassCastException here.
        setArtwork((Bitmap) resource, transition);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        setArtwork(null, null);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        setArtwork(null, null);
    }

    // Only the first result (or failure) creates the shortcut.
    public void setArtwork(Bitmap bitmap, Transition transition) {
        if (loaded) {
            return;
        }
        loaded = true;
        ShortcutUtil.createShortcut(
                AppContext.getInstance().getContext(), mediaSet, bitmap);
    }
}
