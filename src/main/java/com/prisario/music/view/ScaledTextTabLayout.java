/*
 * Scales the selected tab's view to 1.15 and every other tab's view back to 1. A selection
 * listener adjusts the tab being selected and the one being left, and addTab sets the scale for a
 * tab that is already selected when it is added.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.theme.Theme;
import app.theme.ThemeTagInterpreter;

/**
 * TabLayout whose selected tab is drawn a little larger than the others.
 */
public class ScaledTextTabLayout extends TabLayout {

    private static final float SELECTED_SCALE = 1.15f;

    public ScaledTextTabLayout(Context context) {
        this(context, null);
    }

    public ScaledTextTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                scale(tab, SELECTED_SCALE);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                scale(tab, 1f);
            }

            // A reselected tab already has the larger scale, so nothing changes.
            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        scale(tab, tab.isSelected() ? SELECTED_SCALE : 1f);
    }

    /**
     * Scales the whole tab view around its pivot, which by default is its centre, so text and icon
     * grow together; a tab without a view is skipped.
     */
    private static void scale(Tab tab, float scale) {
        View view = tab.view;
        if (view != null) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /** Colours the tab texts and the indicator for the theme. */
    public void updateTheme(Theme theme) {
        ThemeTagInterpreter.applyTabLayoutTheme(this, theme);
    }
}
