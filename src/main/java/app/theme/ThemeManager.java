/*
 * Singleton ThemeProvider that holds the current theme, persists it in the "preference_theme"
 * preferences, and styles view trees from their tags. getCurrentTheme loads the theme lazily:
 * first from JSON under "preference_color_theme", otherwise as a picture or gradient theme rebuilt
 * from separate keys, and switched to type 99 when night-mode playback is on. setTheme keeps the
 * theme in memory, writes the separate keys and deletes the JSON key, then calls onThemeChanged on
 * AudioController's listeners. Preset gradients come from ColorPresets rows, user pictures from an
 * "&&"-joined path string in "skin_picture_config", and the "use_accent_color" flag lets the saved
 * accent override preset accents. applyTheme asks the caller's listener first, then
 * ViewTagInterpreter, then the shared ThemeTagInterpreter.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.player.AudioController;
import app.player.common.VideoPreferences;

import com.prisario.music.activity.base.BaseActivityCallback;
import com.prisario.music.model.theme.GradientColorTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import loader.LoadExecutor;
import loader.LoadRequest;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

import app.theme.Theme;
import app.theme.ThemeProvider;
import app.theme.ThemeTagListener;

import theme.LongSetting;
import theme.ThemeGroup;
import theme.ThemeListHandler;
import theme.ThemeListVersionConfig;

import util.Logger;

public class ThemeManager implements ThemeProvider {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ThemeManager instance;
    private final PrefsHelper preferences;
    /**
     * Null until the first getCurrentTheme; setTheme replaces it without taking lock.
     */
    private Theme currentTheme;
    /**
     * Guards only the lazy load in getCurrentTheme.
     */
    private final Object lock = new Object();
    /**
     * Last interpreter for tags that neither the caller's listener nor ViewTagInterpreter handle;
     * getState also returns it.
     */
    private final ThemeTagInterpreter themeState;

    private ThemeManager() {
        themeState = new ThemeTagInterpreter();
        preferences = new PrefsHelper("preference_theme");
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    private Theme loadTheme() {
        Theme theme = loadColorThemeFromPrefs();
        if (theme != null) {
            return theme;
        }
        // Any theme_type other than 2, including a missing key (default 1), takes the gradient
        // path below.
        int type = this.preferences.getInt("theme_type", 1);
        if (type == 2) {
            DayTheme dayTheme = new DayTheme();
            dayTheme.setStyleId(preferences.getInt("theme_picture_type", 0));
            dayTheme.setAccentColor(preferences.getInt("theme_color", -12467));
            dayTheme.setGroup(preferences.getInt("theme_preset_color", -12467));
            dayTheme.setPath(preferences.getString("theme_picture_path", null));
            return dayTheme;
        }
        // Each ColorPresets row holds start color, end color and accent; the first row supplies
        // every default here, including the group.
        int defaultLeftBottomColor = ColorPresets.colorPairs[0][0];
        int defaultRightTopColor = ColorPresets.colorPairs[0][1];
        int defaultColor = ColorPresets.colorPairs[0][2];
        int leftBottomColor = preferences.getInt("theme_left_bottom_Color", defaultLeftBottomColor);
        int rightTopColor = preferences.getInt("theme_right_top_Color", defaultRightTopColor);
        int color = preferences.getInt("theme_color", defaultColor);
        int group = preferences.getInt("theme_preset_color", defaultColor);
        // These saved start colors fall back to the default theme
        if (leftBottomColor == -3590558 || leftBottomColor == -10544995) {
            return createDefaultTheme();
        }
        GradientColorTheme gradientColorTheme = new GradientColorTheme();
        gradientColorTheme.setStartColor(leftBottomColor);
        gradientColorTheme.setEndColor(rightTopColor);
        gradientColorTheme.setAccentColor(color);
        gradientColorTheme.setGroup(group);
        return gradientColorTheme;
    }

    /**
     * Builds a gradient theme from JSON keys leftBottomColor, rightTopColor and themeColor, using
     * the accent as group. Malformed JSON or a missing key throws JSONException and returns null,
     * so loadTheme falls back to the separate keys.
     */
    private Theme loadColorThemeFromPrefs() {
        String config = preferences.getString("preference_color_theme", null);
        if (Logger.DEBUG)
            Log.i("ColorThemeFactory", "loadFromSharedPreference:" + config);
        if (config != null) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                GradientColorTheme gradientColorTheme = new GradientColorTheme();
                gradientColorTheme.setStartColor(jsonObject.getInt("leftBottomColor"));
                gradientColorTheme.setEndColor(jsonObject.getInt("rightTopColor"));
                gradientColorTheme.setAccentColor(jsonObject.getInt("themeColor"));
                gradientColorTheme.setGroup(gradientColorTheme.getAccentColor());
                return gradientColorTheme;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Writes the keys that loadTheme reads. A gradient clears the picture path and id; a DayTheme
     * leaves the stored gradient colors untouched. Any other Theme subclass writes nothing, but
     * the JSON key is still removed.
     */
    private void saveTheme(Theme theme) {
        Map<String, Object> values = new HashMap<>();
        if (theme instanceof GradientColorTheme) {
            GradientColorTheme gradientColorTheme = (GradientColorTheme) theme;
            values.put("theme_color", gradientColorTheme.getAccentColor());
            values.put("theme_preset_color", gradientColorTheme.getGroup());
            values.put("theme_left_bottom_Color", gradientColorTheme.getStartColor());
            values.put("theme_right_top_Color", gradientColorTheme.getEndColor());
            values.put("theme_picture_path", null);
            values.put("theme_picture_id", -1);
            values.put("theme_type", 1);
        } else if (theme instanceof DayTheme) {
            DayTheme dayTheme = (DayTheme) theme;
            values.put("theme_color", dayTheme.getAccentColor());
            values.put("theme_preset_color", dayTheme.getGroup());
            if (dayTheme.hasPath()) {
                values.put("theme_picture_path", dayTheme.getPath());
            } else {
                values.put("theme_picture_path", null);
            }
            values.put("theme_picture_type", dayTheme.getStyleId());
            values.put("theme_type", 2);
        }
        preferences.putAll(values);
        // With the JSON key gone, loadColorThemeFromPrefs returns null on the next load, so the
        // separate keys just written take effect.
        if (this.preferences.contains("preference_color_theme")) {
            this.preferences.remove("preference_color_theme");
        }
    }

    @Override
    public ThemeTagListener getState() {
        return themeState;
    }

    @Override
    public void setTheme(Theme theme) {
        // Order: memory first, then preferences, then listeners; null entries in the listener list
        // are skipped.
        this.currentTheme = theme;
        saveTheme(theme);
        List<BaseActivityCallback> callbacks = AudioController.getInstance().getListeners();
        for (BaseActivityCallback cb : callbacks) {
            if (cb != null) {
                cb.onThemeChanged(theme);
            }
        }
    }

    @Override
    public Theme getCurrentTheme() {
        // Double-checked lazy load. The night-mode copy below is made only here, so a theme given
        // to setTheme is used as is.
        if (currentTheme == null) {
            synchronized (lock) {
                if (currentTheme == null) {
                    currentTheme = loadTheme();
                    if (VideoPreferences.getInstance().isPlayingNightMode()) {
                        if (currentTheme instanceof GradientColorTheme) {
                            currentTheme = ((GradientColorTheme) currentTheme).copyWithType(99);
                        } else {
                            // Any theme that is not a GradientColorTheme is cast to DayTheme.
                            currentTheme = ((DayTheme) currentTheme).copy(99, true);
                        }
                    }
                }
            }
        }
        return currentTheme;
    }

    /**
     * The accent is a fixed default unless "use_accent_color" is set, and the group always follows
     * the accent.
     */
    public DayTheme createPictureTheme(String path) {
        DayTheme dayTheme = new DayTheme();
        dayTheme.setAccentColor(-12467);
        if (preferences.getBoolean("use_accent_color", false)) {
            dayTheme.setAccentColor(preferences.getInt("theme_color", -12467));
        }
        dayTheme.setGroup(dayTheme.getAccentColor());
        dayTheme.setPath(path);
        return dayTheme;
    }

    /**
     * The group is left unset. The saved accent replaces the preset accent only when
     * "use_accent_color" is set.
     */
    public GradientColorTheme createDefaultTheme() {
        GradientColorTheme gradientColorTheme = new GradientColorTheme();
        gradientColorTheme.setStartColor(ColorPresets.colorPairs[0][0]);
        gradientColorTheme.setEndColor(ColorPresets.colorPairs[0][1]);
        gradientColorTheme.setAccentColor(ColorPresets.colorPairs[0][2]);
        if (preferences.getBoolean("use_accent_color", false)) {
            gradientColorTheme.setAccentColor(preferences.getInt("theme_color", ColorPresets.colorPairs[0][2]));
        }
        return gradientColorTheme;
    }

    /**
     * One gradient theme per ColorPresets row. The group keeps the row's own accent even when the
     * saved accent overrides it, which lets setAccentColor tell a preset accent from a custom one.
     */
    public List getPresetThemes() {
        List<Theme> result = new ArrayList<>();
        for (int i = 0; i < ColorPresets.colorPairs.length; i++) {
            GradientColorTheme gc = new GradientColorTheme();
            gc.setStartColor(ColorPresets.colorPairs[i][0]);
            gc.setEndColor(ColorPresets.colorPairs[i][1]);
            gc.setAccentColor(ColorPresets.colorPairs[i][2]);
            gc.setGroup(gc.getAccentColor());
            result.add(gc);
        }
        if (preferences.getBoolean("use_accent_color", false)) {
            int color = preferences.getInt("theme_color", ColorPresets.colorPairs[0][2]);
            for (Theme theme : result) {
                theme.setAccentColor(color);
            }
        }
        return result;
    }

    /**
     * The request key is unique per context instance, and type 1 forces a refresh.
     */
    public void loadThemes(Context context, int type, loader.LoadListener listener) {
        LoadRequest.Builder builder = new LoadRequest.Builder()
                .setKey("loadThemes_" + context.hashCode())
                .setHandler(new ThemeListHandler(type))
                .setVersionConfig(new ThemeListVersionConfig())
                .setSetting(new LongSetting())
                .setForceRefresh(type == 1)
                .setOption(new options.RequestOption(638))
                .setListener(listener);
        LoadExecutor.getInstance().execute(builder.build());
    }

    /**
     * Rebuilds picture themes from the saved path string. Only entries starting with "/" are kept,
     * and the group is set only when "use_accent_color" is on.
     */
    public List getPictureThemes() {
        List<Theme> result = new ArrayList<>();
        PrefsHelper skinConfig = new PrefsHelper("skin_picture_config");
        String savedPath = skinConfig.getString("skin_picture_path", null);
        boolean useAccentColor = preferences.getBoolean("use_accent_color", false);
        boolean hasPath = !TextUtils.isEmpty(savedPath);
        if (hasPath) {
            // Saved picture paths are joined with "&&"
            String[] pathArray = savedPath.split("&&");
            for (String path : pathArray) {
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    DayTheme dayTheme = new DayTheme();
                    dayTheme.setPath(path);
                    dayTheme.setAccentColor(-12467);
                    if (useAccentColor) {
                        int accentColor = preferences.getInt("theme_color", -12467);
                        dayTheme.setAccentColor(accentColor);
                        dayTheme.setGroup(accentColor);
                    }
                    result.add(dayTheme);
                }
            }
        }
        return result;
    }

    /**
     * Each element of themes must be a ThemeGroup. Only groups where isAll() is true contribute,
     * and only pictures with source type 1.
     */
    public void savePictureThemes(List themes) {
        StringBuilder path = new StringBuilder();
        Iterator<ThemeGroup> groups = themes.iterator();
        while (groups.hasNext()) {
            ThemeGroup group = groups.next();
            if (group.isAll()) {
                List<DayTheme> dayThemes = group.getPictures();
                for (DayTheme dayTheme : dayThemes) {
                    if (dayTheme == null) {
                        continue;
                    }
                    if (dayTheme.getSourceType() == 1) {
                        path.append(dayTheme.getPath());
                        path.append("&&");
                    }
                }
            }
        }
        int length = path.length();
        // Drops the trailing separator: "/a&&/b&&" becomes "/a&&/b". With no pictures an empty
        // string is saved, which getPictureThemes reads as none.
        if (length > 2) {
            path.delete(length - 2, length);
        }
        PrefsHelper skinConfig = new PrefsHelper("skin_picture_config");
        skinConfig.putString2("skin_picture_path", path.toString());
    }

    /**
     * Gradient themes switch between types 99 and 1, picture themes between 99 and 2; setTheme
     * then saves and broadcasts the copy.
     */
    public void setNightMode(boolean night) {
        Theme theme = getCurrentTheme();
        Theme newTheme;
        if (theme instanceof GradientColorTheme) {
            newTheme = ((GradientColorTheme) theme).copyWithType(night ? 99 : 1);
        } else {
            newTheme = ((DayTheme) theme).copy(!night ? 2 : 99, true);
        }
        setTheme(newTheme);
    }

    public void setAccentColor(int color) {
        Theme theme = getCurrentTheme();
        // Choosing the theme's group color clears "use_accent_color"; any other color sets it, so
        // later presets and picture themes take that accent.
        boolean isGroupColor = color == theme.getGroup();
        preferences.putBoolean2("use_accent_color", !isGroupColor);
        // The current theme is changed in place before setTheme saves it and notifies listeners.
        theme.setAccentColor(color);
        setTheme(theme);
    }

    public boolean isLightTheme() {
        return getCurrentTheme().isLightTheme();
    }

    /**
     * The skin configuration: the user's own pictures, which ThemeListHandler puts at the front
     * of the "All" group (savePictureThemes writes them back).
     */
    public Object getConfig() {
        return new skin.SkinConfig(getPictureThemes());
    }

    /** Applies the current theme to every tagged view of the tree. */
    public void applyTheme(View view) {
        applyTheme(view, getCurrentTheme(), null);
    }

    /** Applies the current theme; the listener gets the first chance at every tag. */
    public void applyTheme(View view, ThemeTagListener listener) {
        applyTheme(view, getCurrentTheme(), listener);
    }

    /**
     * Walks the view tree and styles each view that carries a tag: the listener first, then
     * ViewTagInterpreter for the "TAG_..." styles, then the standard interpreter. A view tagged
     * "ignore" is skipped with its subtree.
     */
    public void applyTheme(View view, Theme theme, ThemeTagListener listener) {
        if (view == null || theme == null) {
            return;
        }
        Object tag = view.getTag();
        if ("ignore".equals(tag)) {
            return;
        }
        // Views without a tag are not styled, but their children are still walked.
        if (tag != null) {
            applyTheme(view, theme, listener, tag);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, listener);
            }
        }
    }

    /** Styles one view for the given tag, without walking its children. */
    public void applyTheme(View view, Theme theme, ThemeTagListener listener, Object tag) {
        // Each interpreter returns true once it has handled the tag, which stops the chain;
        // themeState always gets whatever is left.
        if (listener != null && listener.interpretTag(theme, tag, view)) {
            return;
        }
        if (ViewTagInterpreter.INSTANCE.interpretTag(theme, tag, view)) {
            return;
        }
        themeState.interpretTag(theme, tag, view);
    }

    /** Puts the tag on the view and styles it with the current theme through the listener. */
    public void setViewTag(View view, ThemeTagListener listener, Object tag) {
        if (view == null) {
            return;
        }
        // The tag stays on the view, so later applyTheme walks of the tree restyle it too.
        view.setTag(tag);
        applyTheme(view, getCurrentTheme(), listener, tag);
    }
}
