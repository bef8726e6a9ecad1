/*
 * Pages through a list of DayTheme objects and lets the user apply one, downloading it first when
 * needed. start stores the list in ArgumentStore and the index as an extra. bindView reads the
 * list back, wraps the index with a modulo, and wires up the pager, buttons and a download
 * listener. Each page change sets selectedTheme, which drives the three-child ViewFlipper, the
 * preview image and the screen's own styling. Applying a theme runs prepare on a queue executor,
 * then sets the theme on the UI thread and finishes.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.GradientColorTheme;
import com.prisario.music.view.NoScrollLoopViewPager;
import com.prisario.music.view.SkinImageView;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.mine.videoplayer.R;

import app.player.common.DialogBuilderFactory;

import app.theme.DayTheme;

import ui.theme.ThemeSelectAdapter;

import util.AppContext;
import util.ArgumentStore;
import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ListUtil;
import util.StatusBarUtil;
import util.StringUtil;
import util.ToastUtil;
import util.ViewUtils;

import java.util.List;

import transformer.ThemePageTransformer;

import download.BrowserListener;
import download.DownloadDispatcher;

import loader.ThemeDownloader;

import app.theme.Theme;
import app.theme.ThemeManager;

import executor.BackgroundExecutor;

import task.TaskQueue;

import res.DrawableLoader;

import artwork.ArtworkUtil;

import image.ImageLoader;

import app.picker.IntentPathResolver;

public class ActivityThemeSelect extends BaseActivity implements LoopViewPager.PageChangeListener, View.OnClickListener {
    private NoScrollLoopViewPager viewPager;
    private ThemeSelectAdapter themeAdapter;
    private ThemePageTransformer themePagerAdapter;
    private DayTheme selectedTheme;
    private TextView useThemeButton;
    private TextView downloadTextView;
    private TextView usingNowTextView;
    private ProgressBar downloadProgressBar;
    private ViewFlipper viewFlipper;
    private SkinImageView previewImage;

    private void onToolbarBackClick(View v) {
        onBackPressed();
    }

    /**
     * Forwards touches on the pager's parent into the pager, so the wider area also swipes.
     * Returns false while the pager is not yet set.
     */
    private boolean onPagerTouch(View v, MotionEvent event) {
        return viewPager != null && viewPager.onTouchEvent(event);
    }

    private void applyThemeAndFinish(DayTheme theme) {
        ThemeManager.getInstance().setTheme(theme);
        finish();
    }

    /**
     * Runs on the queue executor. If prepare succeeds, the theme is set and the screen finished
     * back on the UI thread; otherwise a failure toast is shown.
     */
    private void applyThemeIfReady(DayTheme theme) {
        if (theme.prepare(AppContext.getInstance().getContext())) {
            runOnUiThread(() -> applyThemeAndFinish(theme));
        } else {
            ToastUtil.show(this, R.string.failed);
        }
    }

    /**
     * The theme list travels through ArgumentStore under a fixed key, not in the intent; only the
     * index goes in as an extra.
     */
    public static void start(Activity activity, List<DayTheme> themes, int selectedIndex) {
        Intent intent = new Intent(activity, ActivityThemeSelect.class);
        ArgumentStore.put("KEY_THEME_LIST", themes);
        intent.putExtra("KEY_SELECT_INDEX", selectedIndex);
        activity.startActivity(intent);
    }

    /**
     * Shared button look: accent colour with a 24dp corner radius, and a text colour state list
     * built from white and the theme's item text colour.
     */
    private void styleButton(Theme theme, TextView button) {
        int cornerRadius = DensityUtil.dp2px(this, 24.0F);
        ViewUtils.setBackground(button, ColorUtil.createRoundDrawable(theme.getAccentColor(), 0x1affffff, cornerRadius));
        button.setTextColor(ColorUtil2.createColorStateList(Color.WHITE, theme.getItemTextColor()));
    }

    /**
     * Flipper child 1 means the theme is already in use, child 2 shows the download button for a
     * type 2 theme whose downloader state is not 3, and child 0 shows the use button otherwise.
     * The download branch returns early because it styles downloadTextView itself.
     */
    private void updateButtons(DayTheme theme) {
        TextView targetButton;
        if (StringUtil.isEqual(theme, ThemeManager.getInstance().getCurrentTheme())) {
            viewFlipper.setDisplayedChild(1);
            targetButton = usingNowTextView;
        } else if (theme.getType() == 2 && ThemeDownloader.getState(theme.getDownloadPath()) != 3) {
            downloadTextView.setText(R.string.subtitle_download);
            styleButton(theme, downloadTextView);
            downloadProgressBar.setProgress(0);
            viewFlipper.setDisplayedChild(2);
            return;
        } else {
            viewFlipper.setDisplayedChild(0);
            targetButton = useThemeButton;
        }
        styleButton(theme, targetButton);
    }

    /**
     * Ignores indexes outside the adapter's list. The preview is requested with 3 for a
     * GradientColorTheme and 2 for any other theme. A Drawable is set directly, an Integer is
     * loaded as a resource, and anything else is loaded by its string form.
     */
    @Override
    public void onPageSelected(int themeIndex, boolean smoothScroll) {
        List<DayTheme> themes = themeAdapter.getThemes();
        if (ListUtil.isOutOfRange(themes, themeIndex)) {
            return;
        }
        selectedTheme = themes.get(themeIndex);
        updateButtons(selectedTheme);
        int layoutType = selectedTheme instanceof GradientColorTheme ? 3 : 2;
        Object preview = selectedTheme.getPreview(layoutType);
        if (preview instanceof Drawable) {
            ArtworkUtil.setDrawable(previewImage, (Drawable) preview);
        } else if (preview instanceof Integer) {
            ImageLoader.loadResource(previewImage, (int) preview);
        } else {
            ImageLoader.loadImage(previewImage, preview.toString(),
                    2131230925);
        }
        // Restyles the screen with the page's theme, not the active one.
        onThemeChanged(selectedTheme);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("applyButton".equals(tag)) {
            styleButton(theme, (TextView) view);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    /**
     * Every callback first checks that the path belongs to the currently selected theme, so
     * progress from other downloads, or from a theme the user paged away from, does not touch the
     * buttons.
     */
    private final BrowserListener downloadListener = new BrowserListener() {
        @Override
        public void onProgress(String path, long loaded, long total) {
            if (selectedTheme != null && StringUtil.isEqual(selectedTheme.getDownloadPath(), path)) {
                viewFlipper.setDisplayedChild(2);
                // Computed in float to avoid integer division. For example, 512 of 2048 bytes
                // gives 0.25 * 100 = 25.
                int progress = (int) (((float) loaded / (float) total) * 100);
                downloadTextView.setText(progress + "%");
                downloadProgressBar.setProgress(progress);
            }
        }

        @Override
        public void onStart(String path) {
            if (selectedTheme != null && StringUtil.isEqual(selectedTheme.getDownloadPath(), path)) {
                viewFlipper.setDisplayedChild(2);
                // Paging is locked while a download runs, and onComplete unlocks it, so the
                // download views stay tied to one theme.
                viewPager.setNoScroll(true);
                downloadTextView.setText("0%");
                downloadProgressBar.setProgress(0);
            }
        }

        @Override
        public void onComplete(String path, int status) {
            if (selectedTheme == null || !StringUtil.isEqual(selectedTheme.getDownloadPath(), path)) {
                return;
            }
            viewPager.setNoScroll(false);
            // 0 means success, 1 means failure; any other status shows a dialog
            if (status == 0 || status == 1) {
                ToastUtil.show(ActivityThemeSelect.this,
                        status == 0
                                ? R.string.download_succeed
                                : R.string.download_failed);
                // On success, updateButtons re-evaluates the downloader state. On failure the
                // download button is shown again so the user can retry.
                if (status == 0) {
                    updateButtons(selectedTheme);
                } else {
                    showDownloading(selectedTheme);
                }
            } else {
                DialogBuilderFactory.showErrorDialog(ActivityThemeSelect.this);
            }
        }
    };

    /**
     * Resets the flipper to the download button with 0 progress, matching the download branch of
     * updateButtons.
     */
    public void showDownloading(DayTheme theme) {
        downloadTextView.setText(R.string.subtitle_download);
        styleButton(theme, downloadTextView);
        downloadProgressBar.setProgress(0);
        viewFlipper.setDisplayedChild(2);
    }

    /**
     * Ignores the theme passed in and applies selectedTheme, so the screen previews the theme on
     * the current page. Nothing happens until a theme has been selected.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        if (selectedTheme != null) {
            super.onThemeChanged(selectedTheme);
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Reads the list saved by start or by onSaveInstanceState, and closes at once if it is
        // missing or empty.
        List<DayTheme> themes = (List<DayTheme>) ArgumentStore.get("KEY_THEME_LIST", true);
        if (themes == null || themes.isEmpty()) {
            finish();
            return;
        }
        // The modulo keeps the index inside the list; for example, index 7 with 5 themes selects
        // index 2.
        int initialIndex = IntentPathResolver.getExtras(getIntent()).getInt("KEY_SELECT_INDEX", 0)
                % themes.size();
        selectedTheme = themes.get(initialIndex);
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::onToolbarBackClick);
        toolbar.setTitle(R.string.theme);
        viewFlipper = findViewById(R.id.view_flipper);
        useThemeButton = findViewById(R.id.use_theme);
        useThemeButton.setOnClickListener(this);
        downloadTextView = findViewById(R.id.download_text_view);
        downloadTextView.setOnClickListener(this);
        downloadProgressBar = findViewById(R.id.download_progress_bar);
        downloadProgressBar.setMax(100);
        usingNowTextView = findViewById(R.id.using_now);
        previewImage = findViewById(R.id.skin_image);
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);
        themePagerAdapter = new ThemePageTransformer();
        viewPager.setPageTransformer(false, themePagerAdapter);
        // This task reads themeAdapter, which is assigned further down, so it depends on running
        // later, after the resume, when the adapter is attached and the pager can jump to the
        // initial page.
        runAfterResumed(new TaskQueue.NamedTask("updateSelectedIndex") {
            @Override
            public void run() {
                viewPager.setCurrentItem(initialIndex, false);
                onPageSelected(initialIndex, false);
                themeAdapter.setPageTransformer(themePagerAdapter);
            }
        }, true);
        themeAdapter = new ThemeSelectAdapter(this);
        themeAdapter.setThemes(themes);
        viewPager.setAdapter(themeAdapter);
        viewPager.addPageChangeListener(this);
        rootView.findViewById(R.id.viewpager_parent).setOnTouchListener(this::onPagerTouch);
        // Registered here and removed in onDestroy, so callbacks stop once the screen is gone.
        DownloadDispatcher.addListener(downloadListener);
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, repeats the keyed read with the same flag bindView passes.
        ArgumentStore.get("KEY_THEME_LIST", true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_select;
    }

    /**
     * Use is ignored when no theme is selected or the selected theme is already current. Download
     * only starts for type 2 themes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.use_theme) {
            DayTheme theme = selectedTheme;
            if (theme == null) {
                return;
            }
            if (StringUtil.isEqual(theme, ThemeManager.getInstance().getCurrentTheme())) {
                return;
            }
            BackgroundExecutor.getQueueExecutor().execute(() -> applyThemeIfReady(theme));
            return;
        }
        if (v.getId() == R.id.download_text_view) {
            if (selectedTheme == null) {
                return;
            }
            if (selectedTheme.getType() == 2) {
                // The button background is cleared so the progress bar tinted with the theme's
                // accent shows behind the percentage text.
                downloadTextView.setBackground(null);
                downloadProgressBar.setProgressTintList(
                        ColorStateList.valueOf(selectedTheme.getAccentColor()));
                ThemeDownloader.download(selectedTheme.getDownloadPath(), downloadListener);
            }
        }
    }

    /**
     * Required by the page listener interface; scroll state is not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadDispatcher.removeListener(downloadListener);
    }

    /**
     * Puts the list back under the same key, so a recreated activity's bindView finds it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<DayTheme> themes = themeAdapter.getThemes();
        if (themes != null) {
            ArgumentStore.put("KEY_THEME_LIST", themes);
        }
    }
}
