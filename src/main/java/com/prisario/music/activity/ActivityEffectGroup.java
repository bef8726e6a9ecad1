/*
 * Shows the audio effect groups as a grid on a dark screen. The toolbar background fades in as the
 * list scrolls. EffectGroupPresenter owns the group data and EffectGroupAdapter draws it. Effect
 * changes flow through onCustomEvent: the presenter updates first, then the adapter refreshes.
 * Playback callbacks reload the presenter. The grid uses 3 columns in portrait and 5 in landscape,
 * with the first item spanning a whole row. The activity registers with PlaybackManager in
 * bindView and unregisters in onDestroy.
 */
package com.prisario.music.activity;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.EffectGroupAdapter;

import app.player.PlaybackManager;

import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetGridLayoutManager;
import com.mine.videoplayer.R;

import decoration.GridSpacingDecoration;

import audio.AudioBoostController;

import effect.EffectChangedEvent;

import app.theme.Theme;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import viewhelper.EffectGroupPresenter;

/**
 * The PlaybackListener callback used here is refreshGroups, which reloads the presenter's groups.
 */
public class ActivityEffectGroup extends BaseActivity implements PlaybackManager.PlaybackListener {

    private View toolbarParent;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private EffectGroupPresenter presenter;
    /**
     * Kept as a field so updateToolbarAlpha can read the scroll offset. setupGridLayout assigns
     * it.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Held so setupGridLayout can remove the previous decoration before adding a new one;
     * otherwise spacing would stack.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private EffectGroupAdapter adapter;

    // Fades in the toolbar background over the first third of its height of scrolling.
    private void updateToolbarAlpha() {
        float alphaRatio = 0;
        // Fade distance is one third of the toolbar height. A height of 0 before layout leaves the
        // background fully transparent.
        int height = toolbarParent.getHeight() / 3;
        if (height > 0) {
            int offsetY = layoutManager.computeVerticalScrollOffset(null);
            if (offsetY > 0) {
                // Worked example: a 300 px toolbar gives 100. An offset of 50 gives 0.5, so alpha
                // 127. An offset of 150 clamps to 1, so alpha 255.
                if (offsetY > height) {
                    alphaRatio = 1;
                } else {
                    alphaRatio = offsetY / (float) height;
                }
            }
        }
        // Only the alpha of the fixed dark grey changes; its RGB stays the same.
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(0xFF1F1F1F, (int) (alphaRatio * 255)));
    }

    @Override
    public void refreshGroups() {
        presenter.reload();
    }

    public void setupGridLayout() {
        if (recyclerView != null) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            // Five columns in landscape and three in portrait. onConfigurationChanged repeats this
            // rule.
            int columnCount = ScreenUtils.isLandscape(this) ? 5 : 3;
            GridLayoutManager layout = new OffsetGridLayoutManager(this, columnCount);
            layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 spans the full row and every other position takes one cell. With
                    // 3 columns, item 0 fills the first row and items 1–3 share the next.
                    return position == 0 ? layout.getSpanCount() : 1;
                }
            });
            // Spacing values are given in dp and converted to pixels for the current screen
            // density.
            itemDecoration = new GridSpacingDecoration(layout,
                    DensityUtil.dp2px(this, 10),
                    DensityUtil.dp2px(this, 16),
                    DensityUtil.dp2px(this, 16));
            recyclerView.addItemDecoration(itemDecoration);
            layoutManager = layout;
            recyclerView.setLayoutManager(layout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // The boost button gets a 50 dp rounded outline, 1.5 dp wide. The outline is translucent
        // white normally and the accent colour when selected, and the text colour follows the same
        // two states.
        if ("groupBoost".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 50);
            int strokeWidth = DensityUtil.dp2px(this, 1.5f);
            Drawable normal = ColorUtil.createStrokeDrawable(radius, strokeWidth, 0xB3FFFFFF, 0x1AFFFFFF);
            Drawable selected = ColorUtil.createStrokeDrawable(radius, strokeWidth, theme.getAccentColor(), 0x1AFFFFFF);
            Drawable selector = ColorUtil2.createSelectorDrawable(normal, selected, null);
            ViewUtils.setBackground(view, selector);
            ((TextView) view).setTextColor(ColorUtil2.createColorStateList(0xB3FFFFFF, theme.getAccentColor()));
            return true;
        } else if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil2.createColorStateList(0xB3FFFFFF, theme.getAccentColor()));
            return true;
        } else if ("groupSeek".equals(tag)) {
            // The thumb overlay and the filled part of the progress track take the accent colour,
            // over a translucent white track.
            SeekBar2 seekBar2 = ((SeekBar2) view);
            seekBar2.setThumbOverlayColor(ColorStateList.valueOf(theme.getAccentColor()));
            Drawable drawable = ColorUtil.createProgressDrawable(0x80ffffff, theme.getAccentColor(), 10);
            seekBar2.setProgressDrawable(drawable);
            return true;
        } else if ("groupSelectBox".equals(tag)) {
            ColorStateList colorStateList = ColorUtil2.createColorStateList(0xB3FFFFFF, theme.getAccentColor());
            // The select box tint switches from translucent white to accent with the view's state.
            ImageViewCompat.setImageTintList((SelectBox) view, colorStateList);
            return true;
        } else if ("effectStroke".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtil.dp2px(this, 1.5f), theme.getAccentColor());
            drawable.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // The status bar stays in non-light mode for every theme; super is not called.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbarParent = rootView.findViewById(R.id.toolbar_parent);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = rootView.findViewById(R.id.effect_group_recycle_view);
        // The layout manager must exist before the scroll listener runs, because
        // updateToolbarAlpha reads it.
        setupGridLayout();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        presenter = new EffectGroupPresenter(this, recyclerView);
        adapter = new EffectGroupAdapter(getLayoutInflater(), presenter.getEffectGroups());
        recyclerView.setAdapter(adapter);
        // Applies the current effect through the same path as later events. The adapter is already
        // set, so the null check passes.
        onCustomEvent(new EffectChangedEvent(AudioBoostController.getInstance().getCurrentEffect()));
        // Registration is paired with removeListener in onDestroy.
        PlaybackManager.getInstance().addListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            RecyclerView.LayoutManager oldLayoutManager = recyclerView.getLayoutManager();
            if (oldLayoutManager instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    // Removing and re-adding the same decoration makes the RecyclerView apply it
                    // again after the change.
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                // The span count changes in place rather than through a new manager. The span
                // lookup reads getSpanCount at call time, so item 0 still fills the row at the new
                // count.
                int columnCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
                ((GridLayoutManager) oldLayoutManager).setSpanCount(columnCount);
            }
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        super.onCustomEvent(event);
        // Events that arrive before bindView creates the adapter are ignored.
        if (event instanceof EffectChangedEvent && adapter != null) {
            presenter.update((EffectChangedEvent) event);
            adapter.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so PlaybackManager stops calling refreshGroups on the destroyed activity.
        PlaybackManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
