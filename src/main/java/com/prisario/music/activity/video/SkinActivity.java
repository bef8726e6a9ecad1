/*
 * Shows a horizontal strip of theme previews above a list fragment, so the user can pick a theme
 * and see it applied to a live list. start() passes an isVideo flag as an intent extra. initView
 * reads that flag to choose between the video list and the media list. ThemeAdapter binds each
 * ThemeItem from ThemeManager to a ThemeHolder. Clicking a different theme applies it through
 * ThemeManager and rebinds every row so the selection mark moves. applyTheme and
 * getPreviewBackground add a faint dark tint behind light or patterned themes.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.ScaleRelativeLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.List;

import i6.MediaListFragment;
import util.DensityUtil;
import k8.ImageViewUtil;
import l6.VideoListFragment;
import r7.ThemeItem;
import app.theme.ThemeManager;
import w7.AdUtil;
import app.theme.Theme;
import app.theme.ThemeManager;
import audio.PlayerSettings;

public class SkinActivity extends BaseActivity {

    /**
     * Defaults to true, so a launch without the extra shows the video list; initView overwrites it
     * from the intent.
     */
    private boolean isVideo = true;

    public static void start(BaseActivity act,boolean isVideo){
        Intent intent = new Intent(act,SkinActivity.class);
        // The key "isVideo" must match the one initView reads back with getBooleanExtra.
        intent.putExtra("isVideo",isVideo);
        act.startActivity(intent);
    }

    @Override
    protected int getPreviewBackground(Theme theme) {
        // Order matters: night mode with a light theme gives opaque black. Otherwise light or
        // patterned themes get 0x1A000000, which is black at alpha 26 of 255 (about 10%), and
        // plain dark themes get 0, fully transparent.
        if (isNightMode() && theme.isLightTheme()) {
            return Color.BLACK;
        } else if (theme.isLightTheme() || theme.hasPattern()) {
            return 0x1A000000;
        } else {
            return 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a repeated call from adding the settings items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_video_settings, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_appwall);
        FrameLayout frameLayout = (FrameLayout) menuItem.getActionView();
        AppWallAnimLayout appWallAnimLayout = (AppWallAnimLayout) frameLayout.findViewById(R.id.appwall_anim_layout);
        // Assumes the app-wall layout has at least two children; getChildAt returns null for a
        // missing index, and the chained findViewById would then throw.
        View firstAdView = appWallAnimLayout.getChildAt(0).findViewById(R.id.setting_appwall_ad);
        View secondAdView = appWallAnimLayout.getChildAt(1).findViewById(R.id.setting_appwall_ad);
        // instanceof is also false for null, so the icons change only when both ad views are found
        // as ImageViews.
        if (firstAdView instanceof ImageView && secondAdView instanceof ImageView) {
            // dark themes get the white ad icon
            boolean isDarkTheme = !ThemeManager.getInstance().getCurrentTheme().isLightTheme();
            int icon = isDarkTheme ? R.drawable.item_ad_white : R.drawable.item_ad;
            ((ImageView) firstAdView).setImageResource(icon);
            ((ImageView) secondAdView).setImageResource(icon);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private ScaleRelativeLayout scaleLayout;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        if(getIntent()!=null){
            isVideo = getIntent().getBooleanExtra("isVideo",true);
        }

        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(R.string.video_left_menu_themes), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(SkinActivity.this);
            }
        });

        scaleLayout = findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);
        mainFragmentParent = findViewById(R.id.main_fragment_parent);
        // The list fragment follows isVideo and is set only when savedInstanceState is null, so a
        // recreated activity does not repeat this step.
        if (savedInstanceState == null) {
            if(isVideo) {
                V().b().s(R.id.main_fragment, new VideoListFragment(), VideoListFragment.class.getSimpleName()).i();
            }else{
                V().b().s(R.id.main_fragment, MediaListFragment.newInstance(), MediaListFragment.class.getSimpleName()).i();
            }
        }
        skinList = (RecyclerView) findViewById(R.id.recyclerView_skin);
        skinList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the theme previews out as a single scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        skinList.setLayoutManager(layoutManager);
        List<ThemeItem> themes = ThemeManager.getInstance().getThemes();
        adapter = new ThemeAdapter(themes);
        skinList.setAdapter(adapter);
        currentTheme = ThemeManager.getInstance().getCurrentTheme();
        if (currentTheme != null) {
            // indexOf compares list entries with equals against the current Theme. It returns -1
            // when the theme is absent or the current theme is null, and the strip then stays at
            // position 0.
            int position = themes.indexOf(currentTheme);
            if (position != -1) {
                layoutManager.scrollToPosition(position);
            }
        }
        if (savedInstanceState == null) {
            // Like the fragment step, this runs only on first creation, so recreating the activity
            // does not show it again.
            AdUtil.show(this, false, null);
        }
    }

    private RecyclerView skinList;
    private View mainFragmentParent;
    private ThemeAdapter adapter;
    private Theme currentTheme;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged "mesh" get the same tint rule as getPreviewBackground, without the
        // night-mode case. Returning true marks the view as handled; any other tag returns false.
        if ("mesh".equals(tag)) {
            view.setBackgroundColor((theme.isLightTheme() || theme.hasPattern()) ? 0x1A000000 : 0);
            return true;
        }
        return false;
    }

    private class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private ImageView selectView;
        private ThemeItem theme;

        public ThemeHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_theme_image);
            selectView = (ImageView) itemView.findViewById(R.id.item_theme_select);
            itemView.setOnClickListener(this);
        }

        public void bind(ThemeItem theme, int position) {
            this.theme = theme;
            Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
            Drawable drawable;

            // Only row 1, and only while the current theme has a pattern, shows the full
            // background instead of the preview. Both calls pass 4 dp converted to pixels.
            if(ThemeManager.getInstance().getCurrentTheme().hasPattern()&&position==1){
                drawable =  theme.getBackground(DensityUtil.dp(getApplicationContext(),4.0f));
            }else{
                drawable = theme.getPreview(DensityUtil.dp(getApplicationContext(), 4.0f));
            }

            ImageViewUtil.setDrawable(imageView, drawable);
            // A LightingColorFilter scales each channel by the theme colour's channel over 255 and
            // then adds the add colour. Here the add value is 1, so the blue channel gets +1. The
            // result tints the select mark in the theme's own colour.
            selectView.setColorFilter(new LightingColorFilter(theme.getColor(), 1));
            boolean selected = currentTheme.equals(theme);
            // some themes mark the selection by the stored theme instead of the applied one
            if (ThemeManager.getInstance().getCurrentTheme().isShowSelected()) {
                Theme savedTheme = ThemeManager.getInstance().getCurrentTheme();
                selected = savedTheme != null && savedTheme.equals(theme);
            }
            selectView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Clicking the theme already in use does nothing, so no redundant setTheme or rebind
            // happens.
            if (!ThemeManager.getInstance().getCurrentTheme().equals(theme)) {
                // Night mode is switched off before a new theme is applied, so picking a theme
                // always leaves night mode off.
                if (PlayerSettings.getInstance().isNightMode()) {
                    PlayerSettings.getInstance().setNightMode(false);
                }
                // Writes the outer activity's currentTheme field, the same one initView sets.
                currentTheme = theme;
                ThemeManager.getInstance().setTheme(theme);
                // Every row is rebound, not just two. The old and new selection marks both change,
                // and row 1's drawable depends on whether the new current theme has a pattern.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> {

        private List<ThemeItem> themes;

        ThemeAdapter(List<ThemeItem> themes) {
            this.themes = themes;
        }

        @Override
        public void onBindViewHolder(ThemeHolder holder, int position) {
            // The position is passed along because bind treats row 1 specially.
            holder.bind(themes.get(position), position);
        }

        @Override
        public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeHolder(getLayoutInflater().inflate(R.layout.activity_theme_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null theme list is treated as empty, so the strip shows no items.
            return themes == null ? 0 : themes.size();
        }
    }

}
