package com.prisario.music.activity.base;

import app.theme.Theme;

/**
 * AudioController listener that also follows theme changes (ThemeManager.setTheme tells every
 * registered callback).
 */
public interface BaseActivityCallback extends AudioListener {

    void onThemeChanged(Theme theme);
}
