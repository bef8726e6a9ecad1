package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import util.AppContext;
import util.DensityUtil;

/**
 * Common type of every app theme (DayTheme, NightTheme, GradientColorTheme, DarkTheme). A theme
 * has an accent colour and is either light (dark content on a light background) or dark/colourful
 * (light content); most colours below are derived from those two facts and the subclasses
 * override what differs. Theme types: 1 gradient, 2 picture, 99 night.
 */
public abstract class Theme {

    /** 1 gradient, 2 picture, 99 night. */
    public abstract int getType();

    public abstract int getAccentColor();

    public abstract void setAccentColor(int color);

    /**
     * A copy of this theme as the given type (99 gives the night variant); with recycle the
     * copy shares the loaded background.
     */
    public abstract Theme copy(int type, boolean recycle);

    /** The preset colour this theme belongs to; by default the accent colour. */
    public int getGroup() {
        return getAccentColor();
    }

    // ---- light / dark ----

    /** True for a plain white theme; picture and gradient themes are not. */
    public boolean isWhiteTheme() {
        return false;
    }

    /** True when the background is (nearly) white, as in the default white gradient. */
    public boolean isHighContrast() {
        return false;
    }

    public boolean needsHighContrast() {
        return isHighContrast();
    }

    /** True when content is drawn dark on a light background. */
    public boolean isLightTheme() {
        return isWhiteTheme() || isHighContrast();
    }

    public boolean isNightTheme() {
        return false;
    }

    public boolean isDayMode() {
        return !isNightTheme();
    }

    public boolean isDarkBackground() {
        return isNightTheme();
    }

    public boolean isDarkPopupMenu() {
        return isNightTheme();
    }

    public boolean isLightTitleBar() {
        return isLightTheme();
    }

    public boolean isLightStatusBar() {
        return isLightTheme();
    }

    public boolean isLightNavigationBar() {
        return isLightTheme();
    }

    /** Whether bars and panels are drawn with a shadow. */
    public boolean isElevated() {
        return false;
    }

    public boolean hasGradientBackground() {
        return false;
    }

    public boolean hasBackgroundImage() {
        return false;
    }

    /** True for the first preset theme, the one the app starts with. */
    public boolean isDefaultTheme() {
        return equals(ThemeManager.getInstance().createDefaultTheme());
    }

    // ---- colours ----

    /** Colour of selected/active content: the accent on light themes, white otherwise. */
    public int getPrimaryColor() {
        return isLightTheme() ? getAccentColor() : 0xffffffff;
    }

    /** Solid colour that stands for the background (used where a gradient cannot be). */
    public int getPrimaryTextColor() {
        return isNightTheme() ? 0xff222222 : getAccentColor();
    }

    public int getBackgroundColor() {
        return isLightTheme() ? 0xfffafafa : getPrimaryTextColor();
    }

    public int getItemTextColor() {
        return isLightTheme() ? 0xff000000 : 0xffffffff;
    }

    public int getItemTextExtraColor() {
        return isLightTheme() ? 0xff8f8f8f : 0x80ffffff;
    }

    public int getIconColor() {
        return isLightTheme() ? 0xff7a7e85 : 0xffffffff;
    }

    public int getTitleTextColor() {
        return getItemTextColor();
    }

    public int getTitleSecondaryTextColor() {
        return getItemTextExtraColor();
    }

    public int getTitleBackgroundColor() {
        return 0;
    }

    public int getHintColor() {
        return isLightTheme() ? 0x61000000 : 0x4dffffff;
    }

    public int getDisabledTextColor() {
        return isLightTheme() ? 0x42000000 : 0x4dffffff;
    }

    public int getDividerColor() {
        return isLightTheme() ? 0x0d000000 : 0x0dffffff;
    }

    public int getPressedColor() {
        return isLightTheme() ? 0x1a000000 : 0x33ffffff;
    }

    public int getRippleColor() {
        return isLightTheme() ? 0x33000000 : 0x33ffffff;
    }

    public int getItemImageBackgroundColor() {
        return isLightTheme() ? 0x26000000 : 0x26ffffff;
    }

    /** Colour of the unplayed part of seek bars. */
    public int getSeekBarColor() {
        return isLightTheme() ? 0x61000000 : 0x4dffffff;
    }

    public int getDialogColor() {
        return isNightTheme() ? 0xff222222 : 0xffffffff;
    }

    public int getDialogTextColor() {
        return isNightTheme() ? 0xffffffff : 0xde000000;
    }

    public int getPopupItemColor() {
        return isDarkPopupMenu() ? 0xffffffff : 0xde000000;
    }

    public int getNavigationBarColor() {
        return getDialogColor();
    }

    // ---- drawables ----

    /** Background of the whole theme (picture, gradient or colour). */
    public Drawable getBackgroundDrawable() {
        return getActivityBackground();
    }

    public Drawable getActivityBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    public Drawable getSolidDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    public Drawable getPanelBackground() {
        return getBackgroundDrawable();
    }

    public Drawable getDialogBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getDialogColor());
        drawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 12));
        return drawable;
    }

    public Drawable getPopupBackground() {
        return getDialogBackground();
    }

    public Drawable getPopupMenuBackground() {
        return new ColorDrawable(isDarkPopupMenu() ? 0xff222222 : 0xffffffff);
    }

    /**
     * A drawable in the accent colour: type 0 oval, 2 corners of 12dp, 3 square, otherwise
     * corners of 4dp.
     */
    public Object createShapeDrawable(int type) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getAccentColor());
        if (type == 0) {
            drawable.setShape(GradientDrawable.OVAL);
        } else if (type == 2) {
            drawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 12f));
        } else if (type != 3) {
            drawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 4f));
        }
        return drawable;
    }

    /**
     * What a theme list shows as preview: the picture (as an image model for the loader) for a
     * picture theme, otherwise the theme's shape drawable of the given type (see
     * createShapeDrawable).
     */
    public Object getPreview(int type) {
        if (this instanceof DayTheme && ((DayTheme) this).hasPath()) {
            return ((DayTheme) this).getImageModel(type);
        }
        return createShapeDrawable(type);
    }

    // ---- loading ----

    /**
     * Loads what the theme needs before it is shown (e.g. the background picture). Runs off the
     * main thread; returns false when that failed.
     */
    public boolean prepare(Context context) {
        return loadBackground(context);
    }

    public boolean loadBackground(Context context) {
        return true;
    }

    /** 0 bundled or preset, 1 a picture on this device, 2 a picture on the server. */
    public int getSourceType() {
        String path = getPicturePath();
        if (path == null || path.startsWith("skin")) {
            return 0;
        }
        return path.startsWith("http") ? 2 : 1;
    }

    /**
     * Address the theme's picture is downloaded from (ThemeDownloader keeps the file in the URL
     * cache); for local pictures the path itself, null without a picture.
     */
    public String getDownloadPath() {
        return getPicturePath();
    }

    private String getPicturePath() {
        return this instanceof DayTheme ? ((DayTheme) this).getPath() : null;
    }
}
