package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A plain floating button that the theme colours with the accent.
 */
public class CustomFloatingActionButton2 extends FloatingActionButton {

    public CustomFloatingActionButton2(@NonNull Context context) {
        super(context);
    }

    public CustomFloatingActionButton2(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
