/*
 * Describes a theme whose activity background is a blurred bitmap loaded from a path and drawn
 * under a translucent overlay, with fixed white-based text, hint and divider colors. The bitmap is
 * loaded lazily by loadBackground or getActivityBackground and kept in cachedBitmap, so later
 * calls reuse it. copy builds a DayTheme or NightTheme carrying the path, accent color and group,
 * and can hand over the cached bitmap. equals treats two themes as equal when their class, type
 * and path match.
 */
package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.mine.videoplayer.R;

import app.theme.Theme;

import util.AppContext;
import util.DensityUtil;

public class DayTheme extends ThemeBase {

    private String path;
    protected int styleId;
    private Bitmap cachedBitmap;
    /**
     * Passed to BitmapUtils.getDominantColor and replaced by its result on each loadBackground
     * call that has a bitmap; starts at -1.
     */
    private int cacheKey = -1;
    protected int accentColor, group;

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isLightTitleBar() {
        return isWhiteTheme();
    }

    @Override
    public boolean isWhiteTheme() {
        return false;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    /**
     * -1 is the same int as 0xffffffff, the value getDialogColor returns, so the dialog fill
     * matches it. Corners are 12dp converted to pixels.
     */
    @Override
    public Drawable getDialogBackground() {
        GradientDrawable backgroundNight = new GradientDrawable();
        backgroundNight.setColor(-1);
        backgroundNight.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 12));
        return backgroundNight;
    }

    /**
     * Loads only when nothing is cached, so a bitmap set through setBitmap or copy is reused.
     * Returns false when the load yields null, which leaves the cache empty so the next call tries
     * again.
     */
    @Override
    public boolean loadBackground(Context context) {
        if (cachedBitmap == null) {
            cachedBitmap = BitmapUtils.loadBlurredBitmap(path, 0);
        }
        if (cachedBitmap != null) {
            cacheKey = BitmapUtils.getDominantColor(cachedBitmap, cacheKey);
        }
        return cachedBitmap != null;
    }

    /**
     * Also loads lazily, so it works without a prior loadBackground. If loading fails, the
     * drawable gets a null bitmap and draws only its 0x1a000000 tint.
     */
    @Override
    public Drawable getActivityBackground() {
        if (cachedBitmap == null) {
            cachedBitmap = BitmapUtils.loadBlurredBitmap(path, 0);
        }
        return new BitmapScaleDrawable(cachedBitmap, 0x1a000000);
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getGroup() {
        return group;
    }

    @Override
    public int getDialogColor() {
        return 0xffffffff;
    }

    @Override
    public int getTitleBackgroundColor() {
        return 0x1a000000;
    }

    @Override
    public int getDividerColor() {
        return 0x0dffffff;
    }

    @Override
    public int getItemTextColor() {
        return 0xffffffff;
    }

    @Override
    public int getItemTextExtraColor() {
        return 0x80ffffff;
    }

    @Override
    public int getHintColor() {
        return 0x4dffffff;
    }

    @Override
    public int getPressedColor() {
        return 0x33ffffff;
    }

    @Override
    public int getItemImageBackgroundColor() {
        return 0x26ffffff;
    }

    @Override
    public boolean isLightNavigationBar() {
        return true;
    }

    @Override
    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    @Override
    public Drawable getPopupMenuBackground() {
        return AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.popup_menu_day_bg);
    }

    public boolean hasPath() {
        return path != null;
    }

    public int getStyleId() {
        return styleId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public void setGroup(int g) {
        this.group = g;
    }

    /**
     * Stores the reference as given, so a bitmap handed over by copy is shared by both themes.
     */
    public void setBitmap(Bitmap bitmap) {
        this.cachedBitmap = bitmap;
    }

    /**
     * styleId is not carried over, so the copy keeps 0. With recycle false the copy has no bitmap
     * and loads its own from the path when first asked.
     */
    public Theme copy(int type, boolean recycle) {
        DayTheme theme;
        // 99 is the night theme type
        if (type == 99) {
            theme = new NightTheme();
        } else {
            theme = new DayTheme();
        }
        theme.setPath(path);
        theme.setAccentColor(accentColor);
        theme.setGroup(group);
        if (recycle) {
            theme.setBitmap(cachedBitmap);
        }
        return theme;
    }

    /**
     * Uses getClass, so a DayTheme and a NightTheme with the same path are never equal.
     * TextUtils.equals treats two null paths as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        DayTheme bean = (DayTheme) other;
        return getType() == bean.getType()
                && (TextUtils.equals(path, bean.path));
    }

    /**
     * setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
     * only the top corners are rounded at 20dp. Both gradient colors are the same, which gives a
     * flat fill.
     */
    public Drawable getPreviewBackground() {
        int themeCorner = DensityUtil.dp2px(AppContext.getInstance().getContext(), 20);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(
                new float[]{themeCorner, themeCorner, themeCorner, themeCorner, 0, 0, 0, 0});
        drawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        drawable.setColors(new int[]{0xfffafafa, 0xfffafafa});
        return drawable;
    }

    // 0: bundled asset, 2: remote address, 1: anything else
    public int getPathType() {
        // The prefixes are tested in order, so a path starting with https also returns 2.
        if (path.startsWith("skin")) {
            return 0;
        } else {
            if (path.startsWith("http")) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Asset paths get the /android_asset/ prefix, so skin/a.jpg becomes /android_asset/skin/a.jpg.
     * Other paths are returned unchanged.
     */
    public Object getImageModel(int theme) {
        if (getPathType() == 0) {
            return "/android_asset/" + path;
        } else {
            return path;
        }
    }

}
