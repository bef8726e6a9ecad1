package listener;

import android.view.View;

import app.theme.Theme;

/**
 * Click on a theme of a theme grid (ThemePagerAdapter). The theme is null for the "add picture"
 * entry.
 */
public interface ThemeListener {

    void onThemeClick(Theme theme, View view, int position);
}
