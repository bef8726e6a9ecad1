/*
 * Builds a fixed list of preference handlers in bindView and passes each screen callback on to
 * them in list order: theme changes, onStart, onResume, custom events and onDestroy. The list is
 * the only state the handlers share with the screen. It is filled once and emptied when the screen
 * is destroyed.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.Theme;
import app.theme.ThemeManager;
import ui.preference.AboutPreferenceHandler;
import ui.preference.BasePreferenceHandler;
import ui.preference.DarkModePreferenceHandler;
import ui.preference.EqualizerPreferenceHandler;
import ui.preference.HiddenFolderPreferenceHandler;
import ui.preference.LockScreenPreferenceHandler;
import ui.preference.NotificationPreferenceHandler;
import ui.preference.PlaybackPreferenceHandler;
import ui.preference.PlaylistPreferenceHandler;
import ui.preference.RennoVioPreferenceHandler;

/**
 * The music settings screen. Each section of its layout is run by one preference handler; the
 * screen passes its lifecycle, theme changes and player events on to all of them.
 */
public class SettingActivity extends BaseActivity {
    /**
     * The order in which handlers are added here decides the order in which every callback reaches
     * them.
     */
    private final List<BasePreferenceHandler> handlers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(SettingActivity.this);
            }
        });
        handlers.add(new PlaybackPreferenceHandler(this));
        handlers.add(new RennoVioPreferenceHandler(this));
        handlers.add(new LockScreenPreferenceHandler(this));
        handlers.add(new NotificationPreferenceHandler(this));
        handlers.add(new DarkModePreferenceHandler(this));
        handlers.add(new EqualizerPreferenceHandler(this));
        handlers.add(new HiddenFolderPreferenceHandler(this));
        handlers.add(new PlaylistPreferenceHandler(this));
        handlers.add(new AboutPreferenceHandler(this));
        // The handlers show theme-dependent state only after a theme call.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // BaseActivity.onCreate calls onThemeChanged again right after bindView, and that override
        // loops over the same list, so each handler gets the current theme twice while the screen
        // is created.
        for (BasePreferenceHandler handler : handlers) {
            handler.onThemeChanged(theme);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (BasePreferenceHandler handler : handlers) {
            // Handlers start after super.onStart, so the activity is already started when they
            // run.
            handler.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BasePreferenceHandler handler : handlers) {
            // super.onResume first runs the tasks waiting for resume in BaseActivity; the handlers
            // resume after them.
            handler.onResume();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // super styles the window, system bars and tagged views first, so each handler adjusts its
        // section on top of that styling.
        super.onThemeChanged(theme);
        for (BasePreferenceHandler handler : handlers) {
            handler.onThemeChanged(theme);
        }
    }

    /**
     * Player and dialog events (shake level, shuffle, lock settings...) reach the handlers here.
     */
    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        for (BasePreferenceHandler handler : handlers) {
            // Every handler receives every event; nothing is filtered at this level.
            handler.onEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        for (BasePreferenceHandler handler : handlers) {
            // Handlers are destroyed before super.onDestroy removes the screen from
            // AudioController and EventBus, so an event could still reach them until then.
            handler.onDestroy();
        }
        // Emptying the list means any callback that arrives after this point loops over no
        // handlers.
        handlers.clear();
        super.onDestroy();
    }
}
