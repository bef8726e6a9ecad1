package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.prisario.mediaplayer.entity.MediaItem;

import util.DensityUtil;

/**
 * The turning album disc of the play screen. It can cast a round shadow, and shrinks while an
 * album effect is drawn around it (effect mode). A new item puts the disc upright again.
 */
public class RotationalView extends JYRotationalImageView {

    /** Share of the view the disc fills while an effect ring is drawn around it. */
    private static final float EFFECT_SCALE = 0.72f;

    private MediaItem item;

    public RotationalView(Context context) {
        this(context, null);
    }

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a drawable resource. */
    public void setImageDrawable(int resId) {
        setImageResource(resId);
    }

    public Drawable getImageDrawable() {
        return getDrawable();
    }

    public void setShowShadow(boolean show) {
        setElevation(show ? DensityUtil.dp2px(getContext(), 8) : 0);
    }

    /** With an effect the disc shrinks to leave room for the effect ring. */
    public void setEffectMode(boolean effectMode) {
        float scale = effectMode ? EFFECT_SCALE : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }

    /** Sets the item the disc shows; a different item starts again from upright. */
    public void setItem(MediaItem item) {
        if (this.item == null || !this.item.equals(item)) {
            resetRotation();
        }
        this.item = item;
    }
}
