/*
 * A Glide target that shows album art in a RotationalView and keeps a companion EffectView in
 * step. On success it sets the bitmap, passes the art's color to the effect view and turns the
 * shadow on. On failure it shows a default album drawable, switches the effect view to its default
 * color using the fragment's effect index, and hides the shadow. Which default drawable is used
 * depends on whether that index is -1.
 */
package app.artwork;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.mine.videoplayer.R;

import g8.AlbumArt;
import app.player.menu.AlbumPlayFragment;
import util.Logger;

import com.bumptech.glide.request.target.CustomViewTarget;

import com.bumptech.glide.request.transition.Transition;

public class RotationalViewTarget extends CustomViewTarget {

    private EffectView effectView;
    private AlbumPlayFragment playbackState;

    public RotationalViewTarget(RotationalView target, EffectView effectView, AlbumPlayFragment playbackState) {
        super(target);
        this.effectView = effectView;
        this.playbackState = playbackState;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The resource must be an AlbumArt, because any other type throws ClassCastException.
        setBitmapResource((AlbumArt) resource, transition);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (Logger.DEBUG) {
            Log.e("CircleViewTarget", "onLoadFailed:");
        }
        ((RotationalView) getView()).setImageDrawable(getDefaultAlbumRes());
        effectView.setEnabledDefaultColor(true);
        effectView.setEffectDrawable(this.playbackState.getEffectIndex());
        ((RotationalView) getView()).setShowShadow(false);
    }

    private int getDefaultAlbumRes() {
        if (this.playbackState.getEffectIndex() == -1) {
            return R.drawable.default_music_play_album;
        }
        return R.drawable.default_music_play_album_2;
    }

    /**
     * Left empty, so the current cover stays on screen when Glide clears the request.
     */
    @Override
    protected void onResourceCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceLoading(Drawable placeholder) {
        super.onResourceLoading(placeholder);
        // The placeholder is ignored. The default art is set only when the view has no image yet,
        // so the previous cover remains visible while the next one loads.
        if (((RotationalView) getView()).getImageDrawable() == null) {
            ((RotationalView) getView()).setImageDrawable(getDefaultAlbumRes());
        }
    }

    public void setBitmapResource(AlbumArt resource, Transition transition) {
        if (Logger.DEBUG) {
            Log.e("CircleViewTarget", "onResourceReady:");
        }
        ((RotationalView) getView()).setImageDrawable(new BitmapDrawable(this.effectView.getResources(), resource.getBitmap()));
        this.effectView.setEnabledDefaultColor(false);
        this.effectView.setColor(resource.getColor());
        ((RotationalView) getView()).setShowShadow(true);
    }
}
