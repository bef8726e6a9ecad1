/*
 * Runs the settings screen, whose rows cover screen orientation, video size limit, night mode and
 * auto-play, and keeps them in step with values held by MyApplication.appHelper and MusicManager.
 * onCreate binds every view, loads the switch drawables, seeds both switch states from stored
 * preferences, fills the orientation and size texts, then adds the activity to MusicManager's
 * listener list, which onDestroy undoes. Theme changes come back through onThemeChanged into
 * applyTheme, which registers views for skinning, recolors the body, syncs the night switch and
 * redraws both switches. Auto-play is flipped and saved right in onClick, while the orientation
 * and size rows hand off to NewListDialog.
 */
package com.prisario.videoplayer.activity;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.mine.videoplayer.R;
import app.common.ui.util.LogTagBuilder;
import app.media.player.dialog.NewListDialog;
import app.media.player.manager.ModuleManager;
import app.media.player.manager.MusicManager;
import app.media.player.manager.SkinVisibilityListener;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, SkinVisibilityListener {

    private LinearLayout layout_setting_title_parent;
    private LinearLayout layout_setting_title;
    private LinearLayout layout_settings_body;

    private TextView tv_settings_screen;
    private TextView tv_settings_screen_sub;
    private TextView tv_settings_screen_select;

    private TextView tv_settings_video_size;
    private TextView tv_settings_video_size_sub;
    private TextView tv_settings_video_size_select;

    private TextView tv_settings_night_mode;
    private TextView tv_settings_night_mode_sub;

    private TextView tv_settings_auto_play;
    private TextView tv_settings_auto_play_sub;

    /**
     * The selection state of each switch decides which drawable it shows; updateSwitchIcons reads
     * isSelected, not the preferences.
     */
    public ImageView night_mode_switch;
    public ImageView auto_play_switch;

    /**
     * A color filter set on switchOnDrawable changes every switch currently showing it.
     */
    private Drawable switchOnDrawable;
    private Drawable switchOffDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // From API 21 the window paints its own status bar background, made transparent here, and
        // the layout flags let the content extend under the status bar while keeping insets
        // stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flag);
        }
        applyActionBarHeight();
        layout_setting_title_parent = (LinearLayout) findViewById(R.id.layout_setting_title_parent);
        layout_setting_title = (LinearLayout) findViewById(R.id.layout_setting_title);
        layout_settings_body = (LinearLayout) findViewById(R.id.layout_settings_body);
        tv_settings_screen = (TextView) findViewById(R.id.tv_settings_screen);
        tv_settings_screen_sub = (TextView) findViewById(R.id.tv_settings_screen_sub);
        tv_settings_screen_select = (TextView) findViewById(R.id.tv_settings_screen_select);
        tv_settings_video_size = (TextView) findViewById(R.id.tv_settings_video_size);
        tv_settings_video_size_sub = (TextView) findViewById(R.id.tv_settings_video_size_sub);
        tv_settings_video_size_select = (TextView) findViewById(R.id.tv_settings_video_size_select);
        tv_settings_night_mode = (TextView) findViewById(R.id.tv_settings_night_mode);
        tv_settings_night_mode_sub = (TextView) findViewById(R.id.tv_settings_night_mode_sub);
        tv_settings_auto_play = (TextView) findViewById(R.id.tv_settings_auto_play);
        tv_settings_auto_play_sub = (TextView) findViewById(R.id.tv_settings_auto_play_sub);
        // Both switches share these two instances.
        switchOffDrawable = a.b.f.c.a.c_2.b(this, R.drawable.ic_switch_compat_off);
        switchOnDrawable = a.b.f.c.a.c_2.b(this, R.drawable.ic_switch_compat_on);
        LogTagBuilder.setClickListeners(this, R.id.settings_ic_back, this, R.id.layout_settings_screen, this);
        findViewById(R.id.layout_settings_video_size).setOnClickListener(this);
        auto_play_switch = (ImageView) findViewById(R.id.auto_play_switch);
        night_mode_switch = (ImageView) findViewById(R.id.night_mode_switch);
        night_mode_switch.setOnClickListener(this);
        auto_play_switch.setOnClickListener(this);
        // Switch states must be set before updateSwitchIcons, which picks each drawable from
        // isSelected.
        auto_play_switch.setSelected(MyApplication.appHelper.isAutoPlay());
        night_mode_switch.setSelected(MyApplication.appHelper.isNightMode());
        updateSwitchIcons();
        // Passing true only sets the text; no refresh runnable is posted.
        refreshVideoSizeText(true);
        refreshScreenText();
        MusicManager musicManager = MusicManager.getInstance();
        // The contains check keeps the activity from being added twice; onDestroy removes it so
        // the manager no longer calls back into a destroyed activity.
        if (!musicManager.listeners.contains(this)) {
            musicManager.listeners.add(this);
        }
        // Runs last because it touches the views bound above and replaces the night switch state
        // taken from preferences with MusicManager's night mode.
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        MusicManager musicManager = MusicManager.getInstance();
        if (musicManager.listeners.contains(this)) {
            musicManager.listeners.remove(this);
        }
        super.onDestroy();
    }

    /**
     * Picks the tint for the shared on drawable, then gives each switch the on or off drawable
     * from its selection state. LightingColorFilter multiplies each channel by its first color and
     * adds the second, so the first color sets the tint. Night mode, or a day theme with
     * isCustomColor true, both lead to 0xFF326AE1; only a day theme with isCustomColor false uses
     * getThemeColor.
     */
    public void updateSwitchIcons() {
        // Tints the "on" drawable with the default color or the current theme color
        if (MyApplication.appHelper.isNightMode()) {
            switchOnDrawable.setColorFilter(new LightingColorFilter(0xFF326AE1, 0x0001));
        } else {
            switchOnDrawable.setColorFilter(new LightingColorFilter(ModuleManager.getInstance().isCustomColor() ? 0xFF326AE1 : ModuleManager.getInstance().getThemeColor(), 0x0001));
        }
        night_mode_switch.setImageDrawable(night_mode_switch.isSelected() ? switchOnDrawable : switchOffDrawable);
        auto_play_switch.setImageDrawable(auto_play_switch.isSelected() ? switchOnDrawable : switchOffDrawable);
        night_mode_switch.invalidate();
        auto_play_switch.invalidate();
    }

    @Override
    public void onThemeChanged(boolean isNightMode) {
        applyTheme();
    }

    /**
     * Shows the name at the stored size index in the video_size_limit array, so that index must
     * lie within the array. With sync false it also posts a RefreshVideoSizeRunnable to the text
     * view, which runs later from the UI thread's queue.
     */
    public void refreshVideoSizeText(boolean sync) {
        tv_settings_video_size_select.setText(getVideoSizeLimitNames()[MyApplication.appHelper.getVideoSizeLimitIndex()]);
        if (!sync) {
            tv_settings_video_size_select.post(new RefreshVideoSizeRunnable(this));
        }
    }

    @Override
    public void onClick(View view) {
        // nightMode becomes the opposite of the night switch's current selection: selected gives
        // false, otherwise it stays true. The switch itself is not changed here; applyTheme sets
        // it from MusicManager's night mode.
        boolean nightMode = true;
        switch (view.getId()) {
            case R.id.night_mode_switch:
                MusicManager musicManager = MusicManager.getInstance();
                if (night_mode_switch.isSelected()) {
                    nightMode = false;
                }
                musicManager.setNightMode(nightMode);
                break;
            case R.id.auto_play_switch:
                // Selection, drawable and saved preference are flipped together; the early break
                // stops a selected switch from being turned straight back on. Example: selected
                // true ends as false, with the off drawable and setAutoPlay(false).
                if (auto_play_switch.isSelected()) {
                    auto_play_switch.setSelected(false);
                    auto_play_switch.setImageDrawable(switchOffDrawable);
                    MyApplication.appHelper.setAutoPlay(false);
                    break;
                }
                auto_play_switch.setSelected(true);
                auto_play_switch.setImageDrawable(switchOnDrawable);
                MyApplication.appHelper.setAutoPlay(true);
                break;
            case R.id.layout_settings_screen:
                NewListDialog.showScreenOrientationDialog(this);
                break;
            case R.id.layout_settings_video_size:
                NewListDialog.showVideoSizeDialog(this);
                break;
            case R.id.settings_ic_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public String[] getScreenOrientationNames() {
        return getResources().getStringArray(R.array.setting_screen_orientation);
    }

    public String[] getVideoSizeLimitNames() {
        return getResources().getStringArray(R.array.video_size_limit);
    }

    /**
     * Registers the title views for skinning with MusicManager in night mode and with
     * ModuleManager otherwise, sets a fixed body color for each mode, and selects the night switch
     * to match before updateSwitchIcons so its drawable follows the mode. Each row's title text is
     * registered with 0 and its sub and select texts with 1.
     */
    public void applyTheme() {
        if (MusicManager.getInstance().isNightMode()) {
            MusicManager.getInstance().addSkinView(layout_setting_title_parent);
            MusicManager.getInstance().addSkinView((ViewGroup) layout_setting_title);
            layout_settings_body.setBackgroundColor(0xFF1E1F21);
            night_mode_switch.setSelected(true);
        } else {
            ModuleManager.getInstance().addSkinView(layout_setting_title_parent);
            ModuleManager.getInstance().addSkinViewGroup(layout_setting_title);
            layout_settings_body.setBackgroundColor(0xFFF0F0F0);
            night_mode_switch.setSelected(false);
        }
        updateSwitchIcons();
        MusicManager.getInstance().addSkinText(tv_settings_screen, 0);
        MusicManager.getInstance().addSkinText(tv_settings_screen_sub, 1);
        MusicManager.getInstance().addSkinText(tv_settings_screen_select, 1);
        MusicManager.getInstance().addSkinText(tv_settings_video_size, 0);
        MusicManager.getInstance().addSkinText(tv_settings_video_size_sub, 1);
        MusicManager.getInstance().addSkinText(tv_settings_video_size_select, 1);
        MusicManager.getInstance().addSkinText(tv_settings_night_mode, 0);
        MusicManager.getInstance().addSkinText(tv_settings_night_mode_sub, 1);
        MusicManager.getInstance().addSkinText(tv_settings_auto_play, 0);
        MusicManager.getInstance().addSkinText(tv_settings_auto_play_sub, 1);
    }

    /**
     * Like refreshVideoSizeText with sync true; the stored orientation index must lie within the
     * setting_screen_orientation array.
     */
    public void refreshScreenText() {
        tv_settings_screen_select.setText(getScreenOrientationNames()[MyApplication.appHelper.getScreenOrientationIndex()]);
    }
}
