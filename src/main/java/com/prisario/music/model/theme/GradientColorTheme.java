/*
 * Describes a theme by a start and an end colour drawn as a top-left to bottom-right gradient,
 * plus an accent colour and an optional group override. Most colour getters switch between
 * dark-on-light and light-on-dark values based on isHighContrast, which holds only when the start
 * colour is opaque white. Instances are parcelled as four ints in a fixed order. copyWithType
 * rebuilds the theme as this class, or as DarkTheme for type 99, with the same colours.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.mine.videoplayer.R;

import util.AppContext;
import util.DensityUtil;

import app.theme.DayTheme;

public class GradientColorTheme extends DayTheme implements Parcelable {

    /**
     * startColor and endColor drive the gradient and equality, and defaultColor is the accent.
     */
    private int startColor, endColor, defaultColor;
    /**
     * Zero means unset, and getGroup then falls back to the accent colour.
     */
    private int overrideColor;

    @Override
    public int getRippleColor() {
    	// High contrast themes start with white, so overlays switch to translucent black;
    	// otherwise they are translucent white.
    	return isHighContrast() ? 0x33000000 : 0x33ffffff;
    }

    public Drawable createGradientDrawable(int corner) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setColors(new int[] { startColor, endColor });
        gradientDrawable.setCornerRadius(corner);
        return gradientDrawable;
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public Object createShapeDrawable(int type) {
        // Type 0 draws an oval, 2 rounds the corners by 12 dp, 3 leaves them square, and any other
        // value rounds them by 4 dp.
        GradientDrawable gradientDrawable=new GradientDrawable(GradientDrawable.Orientation.TL_BR,new int[] { startColor, endColor });
        float cornerRadius;
        if (type == 0) {
            gradientDrawable.setShape(GradientDrawable.OVAL);
        } else {
            if (type == 2) {
                cornerRadius = DensityUtil.dp2px(AppContext.getInstance().getApplication(), 12f);
            } else if (type == 3) {
                cornerRadius = 0;
            } else {
                cornerRadius = DensityUtil.dp2px(AppContext.getInstance().getApplication(),4f);
            }
            gradientDrawable.setCornerRadius(cornerRadius);
        }
        return gradientDrawable;
    }

    @Override
    public int getAccentColor() {
        return defaultColor;
    }

    @Override
    public void setAccentColor(int color) {
        defaultColor = color;
    }

    @Override
    public int getTitleBackgroundColor() {
    	return isHighContrast() ? 0 : 0x1a000000;
    }

    @Override
    public int getTitleSecondaryTextColor() {
        // isDayMode is always true in this class, so this gives dark text unless a subclass such
        // as DarkTheme overrides it.
        return isDayMode() ? 0x8c000000 : 0xb3ffffff;
    }

    @Override
    public int getTitleTextColor() {
        return isDayMode() ? 0xff000000 : 0xffffffff;
    }

    @Override
    public int getItemTextColor() {
        return isHighContrast() ? 0xff000000 : 0xffffffff;
    }

    @Override
    public int getItemImageBackgroundColor() {
    	return isHighContrast() ? 0x26000000 : 0x26ffffff;
    }

    @Override
    public int getItemTextExtraColor() {
        return isHighContrast() ? 0xff8f8f8f : 0x80ffffff;
    }

    @Override
    public int getSeekBarColor() {
        return isHighContrast() ? 0x61000000 : 0x4dffffff;
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    public Drawable getSolidDrawable() {
        return new ColorDrawable(endColor);
    }

    @Override
    public int getPrimaryTextColor() {
        return endColor;
    }

    @Override
    public boolean prepare(Context context) {
        return true;
    }

    @Override
    public int getDividerColor() {
    	return isHighContrast() ? 0x0d000000 : 0x0dffffff;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        if (isHighContrast()) {
            // High contrast replaces the gradient with a flat near-white.
            drawable.setColors(new int[] {0xFFFAFAFA, 0xFFFAFAFA});
        } else {
            drawable.setColors(new int[]{startColor, endColor});
        }
        return drawable;
    }

    @Override
    public Drawable getPopupMenuBackground() {
    	return AppContext.getInstance().getApplication().getResources().getDrawable(R.drawable.popup_menu_day_bg);
    }

    @Override
    public Drawable getPopupBackground() {
        float radius = DensityUtil.dp2px(AppContext.getInstance().getApplication(),20f);
        GradientDrawable drawable = new GradientDrawable();
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        drawable.setColors(new int[] {0xFFFAFAFA, 0xFFFAFAFA});
        return drawable;
    }

    public Drawable createDarkBackground() {
        float radius = DensityUtil.dp2px(AppContext.getInstance().getApplication(), 20f);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        drawable.setColors(new int[] {0xff212121, 0xff212121});
        return drawable;
    }

    public GradientColorTheme() {}

    /**
     * The field order must match writeToParcel exactly, because the ints are read back by
     * position.
     */
    protected GradientColorTheme(Parcel in) {
        startColor = in.readInt();
        endColor = in.readInt();
        defaultColor = in.readInt();
        overrideColor = in.readInt();
    }

    @Override
    public int getGroup() {
        return overrideColor == 0 ? getAccentColor() : overrideColor;
    }

    @Override
    public void setGroup(int group) {
        this.overrideColor = group;
    }

    /**
     * Builds a DarkTheme when type is 99 and a plain copy otherwise. All four colours are copied
     * either way, so a DarkTheme copy still parcels them.
     */
    public GradientColorTheme copyWithType(int type) {
        GradientColorTheme colorTheme;
        if (type == 99) {
            colorTheme = new DarkTheme();
        } else {
            colorTheme = new GradientColorTheme();
        }
        colorTheme.defaultColor = defaultColor;
        colorTheme.startColor = this.startColor;
        colorTheme.endColor = this.endColor;
        colorTheme.overrideColor = this.overrideColor;
        return colorTheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(startColor);
        parcel.writeInt(endColor);
        parcel.writeInt(defaultColor);
        parcel.writeInt(overrideColor);
    }

    public int getEndColor() {
        return endColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    @Override
    public boolean isDarkBackground() {
        // Reports a dark background only for this one exact start colour.
        return startColor == 0xFF1F2024;
    }

    @Override
    public boolean isHighContrast() {
        // High contrast is keyed on an opaque white start colour, and isElevated and
        // needsHighContrast follow it.
        return this.startColor == 0xffffffff;
    }

    @Override
    public boolean isDayMode() {
        return true;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isElevated() {
        return isHighContrast();
    }

    @Override
    public boolean needsHighContrast() {
        return isHighContrast();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass keeps a DarkTheme from equalling a GradientColorTheme that has the
        // same colours.
        if (o == null || getClass() != o.getClass()) return false;

        GradientColorTheme that = (GradientColorTheme) o;

        // Accent and group are ignored, which matches hashCode, since it also uses only the two
        // gradient colours.
        return startColor == that.startColor
                && endColor == that.endColor;
    }

    @Override
    public int hashCode() {
        return 31 * startColor + endColor;
    }

    @Override
    public boolean hasGradientBackground() {
        return true;
    }

    /**
     * Restores through the protected constructor. DarkTheme declares its own CREATOR.
     */
    public static final Creator<GradientColorTheme> CREATOR = new Creator<GradientColorTheme>() {
        @Override
        public GradientColorTheme createFromParcel(Parcel in) {
            return new GradientColorTheme(in);
        }

        @Override
        public GradientColorTheme[] newArray(int size) {
            return new GradientColorTheme[size];
        }
    };
}
