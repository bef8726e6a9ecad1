package app.artwork;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.mediaplayer.entity.MediaSet;

import app.drawable.ShortcutUtil;
import util.AppContext;

import x2.c_2;

import y2.b_2;

/**
 * One-shot target: whichever callback arrives first decides the shortcut's icon.
 */
public class AlbumArtTarget extends c_2 {
    private boolean loaded;
    private final MediaSet mediaSet;

    public AlbumArtTarget(MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    @Override
    public void b(Object resource, b_2 transition) {
        setArtwork((Bitmap) resource, transition);
    }

    @Override
    public void d(Drawable errorDrawable) {
        // A failure or clear still creates the shortcut, with a null bitmap.
        setArtwork(null, null);
    }

    @Override
    public void h(Drawable placeholder) {
        setArtwork(null, null);
    }

    // Only the first result (or failure) creates the shortcut.
    public void setArtwork(Bitmap bitmap, b_2 transition) {
        if (loaded) {
            return;
        }
        // Set before createShortcut, so any repeat call returns at once.
        loaded = true;
        ShortcutUtil.createShortcut(
                AppContext.getInstance().getContext(), mediaSet, bitmap);
    }
}
