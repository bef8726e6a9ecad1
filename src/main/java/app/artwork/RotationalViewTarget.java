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

import x2.j_2;

import y2.b_2;

/**
 * Shows album art in a RotationalView and drives the EffectView's colour from it. The success and
 * failure paths set colour and shadow in opposite ways.
 */
public class RotationalViewTarget extends j_2 {

    private EffectView effectView;
    private AlbumPlayFragment playbackState;

    public RotationalViewTarget(RotationalView target, EffectView effectView, AlbumPlayFragment playbackState) {
        super(target);
        this.effectView = effectView;
        this.playbackState = playbackState;
    }

    @Override
    public void b(Object resource, b_2 transition) {
        // resource must be an AlbumArt, or the cast throws ClassCastException.
        setBitmapResource((AlbumArt) resource, transition);
    }

    @Override
    public void d(Drawable errorDrawable) {
        // On failure, shows the default art, returns the effect to its default colour and hides
        // the shadow.
        if (Logger.enabled) {
            Log.e("CircleViewTarget", "onLoadFailed:");
        }
        ((RotationalView) j()).setImageDrawable(getDefaultAlbumRes());
        effectView.setEnabledDefaultColor(true);
        effectView.setEffectDrawable(this.playbackState.getEffectIndex());
        ((RotationalView) j()).setShowShadow(false);
    }

    private int getDefaultAlbumRes() {
        // An effect index of -1 selects the first default art. Every other index uses the second.
        if (this.playbackState.getEffectIndex() == -1) {
            return R.drawable.default_music_play_album;
        }
        return R.drawable.default_music_play_album_2;
    }

    @Override
    public void f(Drawable placeholder) {
        super.f(placeholder);
        // Only fills an empty view, so a cover that is already shown stays in place.
        if (((RotationalView) j()).getImageDrawable() == null) {
            ((RotationalView) j()).setImageDrawable(getDefaultAlbumRes());
        }
    }

    public void setBitmapResource(AlbumArt resource, b_2 transition) {
        if (Logger.enabled) {
            Log.e("CircleViewTarget", "onResourceReady:");
        }
        ((RotationalView) j()).setImageDrawable(new BitmapDrawable(this.effectView.getResources(), resource.getBitmap()));
        this.effectView.setEnabledDefaultColor(false);
        this.effectView.setColor(resource.getColor());
        ((RotationalView) j()).setShowShadow(true);
    }
}
