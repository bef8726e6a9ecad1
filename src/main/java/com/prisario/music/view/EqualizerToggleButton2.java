package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The equalizer switch of the player's equalizer page; same look and API as
 * EqualizerToggleButton.
 */
public class EqualizerToggleButton2 extends EqualizerToggleButton {

    public EqualizerToggleButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
