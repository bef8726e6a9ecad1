package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Volume bar of the video menu. Its range may run past the system maximum (the upper part is
 * the boost), which the caller's progress drawable shows.
 */
public class VolumeSeekBar extends BaseSeekBar {

    /** Receives progress and drag events of a VolumeSeekBar. */
    public interface OnSeekBarChangeListener {
        void onVolumeProgressChanged(VolumeSeekBar seekBar, int progress, boolean fromUser);

        void onVolumeTouchStart(VolumeSeekBar seekBar);

        void onVolumeTouchStop(VolumeSeekBar seekBar);
    }

    private OnSeekBarChangeListener listener;

    public VolumeSeekBar(Context context) {
        super(context);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the progress and reports it with the given fromUser flag, so a change made for the user
     * (volume keys) is applied by the listener like a drag.
     */
    public void setProgress(int progress, boolean fromUser) {
        applyProgress(progress, fromUser);
    }

    @Override
    protected void onProgressChanged(int progress, boolean fromUser) {
        if (listener != null) {
            listener.onVolumeProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onStartTouch() {
        if (listener != null) {
            listener.onVolumeTouchStart(this);
        }
    }

    @Override
    protected void onStopTouch() {
        if (listener != null) {
            listener.onVolumeTouchStop(this);
        }
    }
}
