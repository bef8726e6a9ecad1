package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.mediaplayer.view.commen.SeekBar2;

/**
 * Playback-speed bar: a SeekBar2 in speed mode (the middle, normal speed, is marked and a drag
 * ending near it snaps to it).
 */
public class SpeedStepSeekBar extends SeekBar2 {

    public SpeedStepSeekBar(Context context) {
        this(context, null);
    }

    public SpeedStepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpeedSeekBar(true);
    }
}
