/*
 * Presents the theme picker: a tabbed pager of theme groups backed by ThemePagerAdapter, plus a
 * color theme fragment. Picture themes load asynchronously through ThemeManager and reach the
 * adapter when a load event reports state 1. Tapping a theme opens ActivityThemeSelect over the
 * combined list of preset and picture themes. A click that reports a null theme opens the image
 * picker instead. The chosen image becomes a picture theme that is prepared off the UI thread,
 * then applied, added and saved on it. Theme changes and removals keep the adapter's current theme
 * and the saved picture list in step.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.viewpager.RtlViewPager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.GradientColorTheme;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import event.ThemeEvent;
import event.ThemeRemovedEvent;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.bus.Subscribe;

import util.DensityUtil;
import util.Logger;
import util.StringUtil;
import util.ToastUtil;
import util.ViewUtils;

import config.AppConfig;

import artwork.ArtworkUtil;

import loader.ThemeLoadEvent;

import executor.BackgroundExecutor;

import listener.ThemeListener;

import java.util.ArrayList;
import java.util.List;

import ui.theme.ThemePagerAdapter;

import ui.video.ColorThemeFragment;

import app.theme.DayTheme;
import app.theme.ThemeManager;

import theme.ThemeGroup;
import theme.ThemeList;

public class ActivityNewSkin extends BaseActivity {

    private CustomToolbarLayout toolbarLayout;
    private RtlViewPager viewPager;
    private TabLayout tabLayout;

    private ThemePagerAdapter skinAdapter;

    /**
     * Adapter clicks arrive here, with the theme cast to DayTheme.
     */
    private final ThemeListener colorListener = (theme, view, position) -> {
        onThemeItemClick((DayTheme) theme,view,position);
    };

    /**
     * Builds the list that ActivityThemeSelect pages through: presets first, then the non-null
     * pictures of every group whose isAll() is true. With 4 presets and one such group of 3
     * pictures, there are 7 entries, and the second picture sits at index 5.
     */
    private List collectThemes() {
        List<DayTheme> themes = new ArrayList<>();
        List<DayTheme> presets = ThemeManager.getInstance().getPresetThemes();
        if (presets != null) themes.addAll(presets);
        List<ThemeGroup> groups = skinAdapter.getThemes();
        if (groups != null) {
            for (ThemeGroup group : groups) {
                if (group.isAll()) {
                    List<DayTheme> pictures = (List<DayTheme>) group.getPictures();
                    for (DayTheme theme : pictures) {
                        if (theme != null) themes.add(theme);
                    }
                }
            }
        }
        return themes;
    }

    private void onSkinEvent(ThemeLoadEvent event) {
        // Only state 1 carries a ThemeList; other states leave the adapter unchanged.
        if (event.getState() == 1) {
            skinAdapter.setThemes(((ThemeList) event.getData()).getGroups());
        }
    }

    public static void open(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ActivityNewSkin.class));
    }

    private void onThemeItemClick(DayTheme theme, View view, int position) {
        // A null theme opens the system image picker with request code 0x3ea, the code that
        // onActivityResult checks. If the picker fails to start, a toast is shown and the error
        // logged.
        if (theme == null) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 0x3ea, Bundle.EMPTY);
            } catch (Exception e) {
                ToastUtil.show(this, R.string.failed);
                Logger.d("AddHolder", e);
            }
        } else {
            List<DayTheme> themes = collectThemes();
            int index = themes.indexOf(theme);
            // A theme missing from the combined list gives -1, and nothing opens.
            if (index >= 0) {
                ActivityThemeSelect.start(this, themes, index);
            }
        }
    }

    private void registerThemeCallback() {
        ThemeManager.getInstance()
                .loadThemes(this, 0, this::onSkinEvent);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("settingADImage".equals(tag)) {
            if (view instanceof ImageView) {
                // Tints the image dark on light themes and white_60 otherwise. The tag counts as
                // handled even when the view is not an ImageView.
                ViewUtils.setImageTint((ImageView) view, theme.isLightTheme() ? 0x99000000 : getResources().getColor(R.color.white_60));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_layout_new_skin;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.video_left_menu_themes), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(ActivityNewSkin.this);
            }
        });

        viewPager = (RtlViewPager) findViewById(R.id.view_pager);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(this,3));

        skinAdapter = new ThemePagerAdapter(this);
        viewPager.setAdapter(skinAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Starts the asynchronous theme load; the results arrive in onSkinEvent.
        registerThemeCallback();
        skinAdapter.setCurrentTheme((DayTheme) ThemeManager.getInstance().getCurrentTheme());
        // The adapter is told the current theme and the click listener right after it is attached
        // to the pager.
        skinAdapter.setListener(colorListener);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so adding it again would duplicate it. commitAllowingStateLoss commits even if the
        // state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_color_theme, ColorThemeFragment.newInstance()
                    , ColorThemeFragment.class.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and picks that return no data.
        if (requestCode != 0x3ea || data == null) {
            return;
        }
        // Resolving the path and preparing the theme both run on the background executor.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String path = ArtworkUtil.getPathFromUri(ActivityNewSkin.this, data.getData());
                if (path == null) {
                    ToastUtil.show(ActivityNewSkin.this, R.string.skin_result_null);
                    return;
                }
                // If prepare returns false, the same toast appears as for a path that could not be
                // resolved.
                DayTheme theme = ThemeManager.getInstance().createPictureTheme(path);
                if (theme.prepare(ActivityNewSkin.this)) {
                    // Applying the theme and changing the adapter must happen on the UI thread.
                    // The adapter receives a copy, not the instance passed to setTheme.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThemeManager.getInstance().setTheme(theme);
                            DayTheme copy = (DayTheme) theme.copy(2, true);
                            skinAdapter.insertTheme(copy);
                            skinAdapter.setCurrentTheme(copy);
                            // Persists the adapter's theme groups, which now include the new copy.
                            ThemeManager.getInstance().savePictureThemes(skinAdapter.getThemes());
                        }
                    });
                } else {
                    ToastUtil.show(ActivityNewSkin.this, R.string.skin_result_null);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_video_settings, menu);
        // The app-wall item shows only when AppConfig enables it, and its action view is themed.
        // Returning true displays the menu.
        menu.findItem(R.id.menu_appwall).setVisible(AppConfig.appWallEnabled);
        FrameLayout frameLayout = (FrameLayout) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager.getInstance().applyTheme(frameLayout, this);
        return true;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Keeps the adapter's highlighted theme in step with a theme applied elsewhere.
        super.onThemeChanged(theme);
        skinAdapter.setCurrentTheme((DayTheme) theme);
    }

    @Subscribe
    public void onThemeRemoved(ThemeRemovedEvent event) {
        DayTheme theme = (DayTheme) event.getTheme();
        skinAdapter.removeTheme(theme);
        ThemeManager.getInstance().savePictureThemes(skinAdapter.getThemes());
        // Removing the theme in use falls back to the default theme. It loads off the UI thread
        // and is applied, and the adapter updated, on it.
        if (StringUtil.isEqual(theme, skinAdapter.getCurrentTheme())) {
            GradientColorTheme def = ThemeManager.getInstance().createDefaultTheme();
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    def.prepare(ActivityNewSkin.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThemeManager.getInstance().setTheme(def);
                            skinAdapter.setCurrentTheme(def);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCustomEvent(Object object) {
        // A ThemeEvent opens the selection screen at that theme's position, the same as a tap;
        // other objects are ignored.
        if (object instanceof ThemeEvent) {
            DayTheme theme = (DayTheme) ((ThemeEvent) object).getTheme();
            List<DayTheme> themes = collectThemes();
            int index = themes.indexOf(theme);
            if (index >= 0) {
                ActivityThemeSelect.start(this, themes, index);
            }
        }
    }

}
