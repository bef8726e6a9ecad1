/*
 * Styles views from a Theme by matching each view's tag against a fixed set of strings and
 * applying that tag's colors or drawables. applyThemeTag is the single dispatch point. Within a
 * tag branch, the first instanceof check that matches picks the setter, and views of other types
 * are left unchanged. applyToolbarTheme walks a toolbar's view tree, sending tagged children back
 * through applyThemeTag and styling untagged icons and texts by their type. applyTabLayoutTheme
 * styles the tab text, the indicator and the pressed state of each tab. No state is kept between
 * calls.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.player.common.ToolbarUtils;
import app.player.common.VideoPreferences;
import app.player.common.VideoViewHelper;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.mediaplayer.view.SpeedStepSeekBar;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.VolumeSeekBar;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ViewUtils;

public class ThemeTagInterpreter implements ThemeTagListener {

    /**
     * Always returns true, whether or not the tag matched any branch.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        applyThemeTag(view, theme, tag);
        return true;
    }

    /**
     * Tags are compared by calling equals on the literal, so a null tag or an unknown string falls
     * through every branch and changes nothing. Matching is case-sensitive, so toolbar and Toolbar
     * run different code. Some branches cast without an instanceof check; there the view must be
     * of that type, or the cast throws ClassCastException.
     */
    public static void applyThemeTag(View view, Theme theme, Object tag) {
        if ("activityBackgroundColor".equals(tag)) {
            // A SwipeRefreshLayout takes the accent color for its spinner instead of a background
            // drawable.
            if (view instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) view).setColorSchemeColors(theme.getAccentColor());
            } else {
                ViewUtils.setBackground(view, theme.getActivityBackground());
            }
        } else if ("toolbar".equals(tag)) {
            // The view must be a Toolbar. This lowercase tag defers to ToolbarUtils, while the
            // capitalised Toolbar tag walks the children in applyToolbarTheme.
            ToolbarUtils.tintToolbar((Toolbar) view, theme);
        } else if ("Toolbar".equals(tag)) {
            applyToolbarTheme((ViewGroup) view, theme);
        } else if ("CustomToolbarLayout".equals(tag)) {
            if (view instanceof CustomToolbarLayout) {
                CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) view;
                toolbarLayout.getStatusSpace();
                applyToolbarTheme(toolbarLayout.getToolbar(), theme);
            }
        } else if ("tabLayout".equals(tag)) {
            if (view instanceof TabLayout) {
                applyTabLayoutTheme((TabLayout) view, theme);
            }
        } else if ("themeColor".equals(tag)) {
            int themeColor = theme.getAccentColor();
            // The first matching type wins, so the custom views are tested before the general
            // TextView and ImageView.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(themeColor);
            } else if (view instanceof CustomFloatingActionButton2) {
                ((CustomFloatingActionButton2) view).setBackgroundTintList(ColorStateList.valueOf(themeColor));
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(themeColor);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColor);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColor);
            }
        } else if ("titleBackgroundColor".equals(tag)) {
            view.setBackgroundColor(theme.getTitleBackgroundColor());
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTitleTextColor());
                // Only clickable icons get a pressed-state background; other icons keep whatever
                // background they had.
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                }
            }
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextColor());
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                }
            } else {
                // Views that are neither text nor image take the color as their background.
                view.setBackgroundColor(theme.getItemTextColor());
            }
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextExtraColor());
            } else {
                view.setBackgroundColor(theme.getItemTextExtraColor());
            }
        } else if ("dividerColor".equals(tag)) {
            // A ListView gets a divider drawable 1 pixel high instead of a colored background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
                ((ListView) view).setDividerHeight(1);
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
        } else if ("itemImageBackgroundColor".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 8));
            drawable.setColor(theme.getItemImageBackgroundColor());
            view.setBackground(drawable);
        } else if ("itemBackground".equals(tag)) {
            ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // Worked example: both border colors are opaque, so Color.alpha gives 255, halved
                // to 127.5 and truncated to 127. backgroundColor is the border RGB at alpha 127,
                // and the three colors feed one ColorStateList used as the image tint.
                int border = theme.isWhiteTheme() ? 0xFF666666 : 0xFFFFFFFF;
                int backgroud = Color.alpha(border);
                backgroud = (int) (backgroud * 0.5f);
                int backgroundColor = ColorUtils.setAlphaComponent(border, backgroud);
                ColorStateList checkBackgroundColor = ColorUtil2.createColorStateList(border, theme.getAccentColor(), backgroundColor);
                ImageViewCompat.setImageTintList((ImageView) view, checkBackgroundColor);
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                }
            }
        } else if ("seekBar".equals(tag)) {
            // SeekBar2 is tested first and gets a fixed track color whatever the theme. Other
            // ProgressBars pick their track color from isWhiteTheme.
            if (view instanceof SeekBar2) {
                ((SeekBar2) view).setProgressDrawable(ColorUtil.createProgressDrawable(0x80ffffff, theme.getAccentColor(), 4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(theme.isWhiteTheme() ? 0x1a000000 : 0x4dffffff, theme.getAccentColor(), 4));
            }
        } else if ("custom_seekbar".equals(tag)) {
            if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(theme.isWhiteTheme() ? 0x33000000 : 0x33ffffff, theme.getAccentColor(), 10));
            }
        } else if ("listImageIcon".equals(tag)) {
            if (view instanceof ImageView) {
                ViewUtils.setImageTint((ImageView) view, theme.isWhiteTheme() ? 0x80000000 : 0x80ffffff);
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                }
            }
        } else if ("CardView".equals(tag)) {
            if (view instanceof CardView) {
                // White themes get a white card with elevation 2, others a translucent fill with
                // no elevation. Compat padding and corner overlap are set the same in both cases.
                if (theme.isWhiteTheme()) {
                    ((CardView) view).setCardBackgroundColor(Color.WHITE);
                    ((CardView) view).setCardElevation(2);
                } else {
                    ((CardView) view).setCardBackgroundColor(0x0dffffff);
                    ((CardView) view).setCardElevation(0);
                }
                ((CardView) view).setUseCompatPadding(true);
                ((CardView) view).setPreventCornerOverlap(false);
            }
        } else if ("recyclerIndexBar".equals(tag)) {
            if (view instanceof RecyclerIndexBar) {
                ((RecyclerIndexBar) view).setColors(theme.getAccentColor(), theme.isWhiteTheme() ? 0x66000000 : 0xffffffff);
            }
        } else if ("playSeekBar".equals(tag)) {
            // The radius is 4dp converted to pixels. SeekBar2 and SpeedStepSeekBar get the same
            // track colors and thumb overlay.
            int normalColor = theme.getAccentColor();
            int radius = DensityUtil.dp2px(view.getContext(), 4);
            if (view instanceof SeekBar2) {
                ((SeekBar2) view).setProgressDrawable(ColorUtil.createProgressDrawable(0x4dffffff, normalColor, radius));
                ((SeekBar2) view).setThumbOverlayColor(ColorStateList.valueOf(normalColor));
            } else if (view instanceof SpeedStepSeekBar) {
                ((SpeedStepSeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(0x4dffffff, normalColor, radius));
                ((SpeedStepSeekBar) view).setThumbOverlayColor(ColorStateList.valueOf(normalColor));
            }
        } else if ("volumeSeekBar".equals(tag)) {
            // There is no type check here, so the view must be a VolumeSeekBar.
            int normalColor = theme.getAccentColor();
            int radius = DensityUtil.dp2px(view.getContext(), 4);
            ((VolumeSeekBar) view).setProgressDrawable(VideoViewHelper.createProgressDrawable(0x4dffffff, normalColor, 0xffff5b39, radius));
            ((VolumeSeekBar) view).setThumbOverlayColor(ColorStateList.valueOf(normalColor));
        } else if ("themeSelectItem".equals(tag)) {
            if (view instanceof ImageView) {
                ColorStateList tintList = ColorUtil2.createColorStateList(Color.WHITE, theme.getAccentColor(), 0xff808080);
                ImageViewCompat.setImageTintList((ImageView) view, tintList);
            } else if (view instanceof TextView) {
                ColorStateList tintList = ColorUtil2.createColorStateList(Color.WHITE, theme.getAccentColor(), 0xff808080);
                ((TextView) view).setTextColor(tintList);
            }
        } else if ("swipeRefreshLayout".equals(tag)) {
            if (view instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) view).setColorSchemeColors(theme.getAccentColor());
            }
        } else if ("leftMenuIconColor".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.isWhiteTheme() ? 0xff666666 : 0xffffffff, 1));
            }
        } else if ("AppWallIcon".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.isWhiteTheme() ? 0xff404040 : 0xffffffff, 1));
            }
        } else if ("nightMode".equals(tag)) {
            // The image and the text pick the light-mode resource while the theme is a night
            // theme, and the night-mode resource otherwise. Their colors follow isWhiteTheme,
            // which is read separately.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(theme.isNightTheme() ? R.drawable.video_vector_left_light_mode : R.drawable.video_vector_left_night_mode);
                ((ImageView) view).setColorFilter(theme.isWhiteTheme() ? 0xff666666 : 0xffffffff);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(theme.isNightTheme() ? R.string.video_left_menu_light_mode : R.string.video_left_menu_night_mode);
                ((TextView) view).setTextColor(theme.isWhiteTheme() ? 0xff000000 : 0xffffffff);
            }
        } else if ("onlineView".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isWhiteTheme() ? 0xff6e6e6e : 0x99ffffff);
            } else if (view instanceof RelativeLayout) {
                // This background follows VideoPreferences.isPlayingNightMode, not the theme
                // passed in.
                view.setBackgroundResource(VideoPreferences.getInstance().isPlayingNightMode() ? R.drawable.online_news_layout_night : R.drawable.online_news_layout_daytime);
            }
        } else if ("fastRecyclerView".equals(tag)) {
            if (view instanceof MusicRecyclerView) {
                ((MusicRecyclerView) view).setScrollBarIcon(theme.isNightTheme() ? R.drawable.vector_scroll_bar : R.drawable.scroll_bar_icon);
            }
        } else if ("mask".equals(tag)) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x0d000000);
            bg.setCornerRadius(DensityUtil.dp2px(view.getContext(), 3f));
            ViewUtils.setBackground(view, bg);
        } else if ("maskGrid".equals(tag)) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x0d000000);
            float r = DensityUtil.dp2px(view.getContext(), 8f);
            // The radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top
            // corners are rounded at 8dp.
            bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
            ViewUtils.setBackground(view, bg);
        } else if ("emptyButton2".equals(tag)) {
            // The view must be a TextView. The drawable tint and the stroke use the theme passed
            // in, but the text color comes from ThemeManager's current theme, so the two differ
            // when a theme other than the current one is applied.
            TextView radioButton = (TextView) view;
            TextViewCompat.setCompoundDrawableTintList(radioButton, ColorStateList.valueOf(theme.getAccentColor()));
            radioButton.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
            ViewUtils.setBackground(view, ColorUtil.createStrokeDrawable(1000,
                    DensityUtil.dp2px(view.getContext(), 1f), theme.getAccentColor(), 0x33ffffff));
        }
    }

    /**
     * Unselected tab text uses a translucent color that depends on isWhiteTheme; the selected tab
     * text and the indicator use the accent color.
     */
    public static void applyTabLayoutTheme(TabLayout view, Theme theme) {
        int color = theme.getAccentColor();
        view.setTabTextColors(theme.isWhiteTheme() ? 0xb3000000 : 0xb3ffffff, color);
        view.setSelectedTabIndicatorColor(color);
        // The first child is taken as the container of the tab item views, and each tab gets a
        // pressed selector. Tabs added after this call are not styled by it.
        View first = view.getChildAt(0);
        if (first != null && first instanceof ViewGroup) {
            int normalColor = theme.isWhiteTheme() ? 0x0d000000 : 0x1affffff;
            for (int i = 0, size = ((ViewGroup) first).getChildCount(); i < size; i++) {
                View itemTab = ((ViewGroup) first).getChildAt(i);
                ViewUtils.setBackground(itemTab, ColorUtil.createPressedSelector(0, normalColor));
            }
        }
    }

    /**
     * Accepts any ViewGroup. Only a Toolbar gets a title text appearance, but the child walk runs
     * for every group, which is how the toolbar inside CustomToolbarLayout and nested groups are
     * styled.
     */
    public static void applyToolbarTheme(ViewGroup view, Theme theme) {
        if (view instanceof Toolbar) {
            if (theme.isWhiteTheme()) {
                ((Toolbar) view).setTitleTextAppearance(view.getContext(), R.style.White_Toolbar_Title);
            } else {
                ((Toolbar) view).setTitleTextAppearance(view.getContext(), R.style.Non_White_Toolbar_Title);
            }
        }
        for (int i = 0, size = view.getChildCount(); i < size; i++) {
            View childView = view.getChildAt(i);
            // A tagged child is themed through its own tag and the walk moves on to the next child
            if (childView.getTag() != null) {
                applyThemeTag(childView, theme, childView.getTag());
                continue;
            }
            // Untagged image buttons and image views get a pressed background and a
            // LightingColorFilter whose multiply color is black on white themes and white
            // otherwise.
            if (childView instanceof AppCompatImageButton) {
                ViewUtils.setBackground(childView, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                ((AppCompatImageButton) childView).setColorFilter(
                        new LightingColorFilter(theme.isWhiteTheme() ? 0xff000000 : 0xffffffff, 1));
            } else if (childView instanceof AppCompatImageView) {
                ViewUtils.setBackground(childView, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                ((AppCompatImageView) childView).setColorFilter(
                        new LightingColorFilter(theme.isWhiteTheme() ? 0xff000000 : 0xffffffff, 1));
            } else if (childView instanceof ActionMenuItemView) {
                // This type must be tested before AppCompatTextView, which it extends, or it would
                // get only the plain text color. Only the left compound drawable, at index 0, is
                // filtered, and setting it back passes null for the other three.
                ViewUtils.setBackground(childView, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                ((ActionMenuItemView) childView).setTextColor(theme.isWhiteTheme() ? 0xff000000 : 0xffffffff);
                Drawable drawable = ((ActionMenuItemView) childView).getCompoundDrawables()[0];
                if (drawable != null) {
                    drawable.setColorFilter(
                            new LightingColorFilter(theme.isWhiteTheme() ? 0xff404040 : 0xffffffff, 1));
                    ((ActionMenuItemView) childView).setCompoundDrawables(drawable, null, null, null);
                }
            } else if (childView instanceof AppCompatTextView) {
                // Any other untagged text view takes the item text color with a pressed
                // background.
                ViewUtils.setBackground(childView, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                ((AppCompatTextView) childView).setTextColor(theme.getItemTextColor());
            }
            // Nested groups are themed the same way, except AppWallAnimLayout, whose children are
            // left alone. A tagged child never reaches this point, because of the continue above.
            if (childView instanceof ViewGroup && !(childView instanceof AppWallAnimLayout)) {
                applyToolbarTheme((ViewGroup) childView, theme);
            }
        }
    }

}
