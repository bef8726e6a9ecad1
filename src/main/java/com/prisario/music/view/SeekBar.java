/*
 * Turns the protected touch and progress hooks of BaseSeekBar into calls on one listener, with
 * method names like the platform seek bar's. It also offers thumb colouring through BaseSeekBar's
 * overlay colour.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.prisario.mediaplayer.view.commen.BaseSeekBar;

/**
 * Seek bar of the music screens (play page, lock screen, lyric presets).
 */
public class SeekBar extends BaseSeekBar {

    /** Receives progress and drag events of a SeekBar. */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Only one listener is kept; while it is null each hook drops its event.
     */
    private OnSeekBarChangeListener listener;

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A single colour is wrapped in a ColorStateList that gives that colour for every state.
     */
    public void setThumbColor(int color) {
        setThumbOverlayColor(ColorStateList.valueOf(color));
    }

    public void setThumbColor(ColorStateList colors) {
        setThumbOverlayColor(colors);
    }

    /**
     * Each hook passes this bar along, so one listener can serve several bars.
     */
    @Override
    protected void onProgressChanged(int progress, boolean fromUser) {
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onStartTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    protected void onStopTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
