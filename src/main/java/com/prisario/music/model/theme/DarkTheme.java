/*
 * A fixed dark theme that keeps its parent's gradient colour fields for parcelling and copying. It
 * replaces the backgrounds with flat dark grey and reports itself as a non-day night theme with
 * type 99.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;

import com.mine.videoplayer.R;

import res.DrawableLoader;

import util.AppContext;
import util.DensityUtil;

public class DarkTheme extends GradientColorTheme {

    public DarkTheme() {}

    /**
     * Reads the same four colours, in the same order, as the parent's writeToParcel.
     */
    protected DarkTheme(Parcel in) {
        super(in);
    }

    @Override
    public boolean prepare(Context context) {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public int getPrimaryTextColor() {
        return 0xff222222;
    }

    @Override
    public int getType() {
        // 99 is the value that copyWithType in GradientColorTheme maps back to this class.
        return 99;
    }

    @Override
    public Drawable getDialogBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xff222222);
        // Flat dark grey with 12 dp rounded corners, converted to pixels through the application
        // context.
        drawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getApplication(), 12f));
        return drawable;
    }

    @Override
    public boolean isNightTheme() {
        return true;
    }

    @Override
    public boolean isDayMode() {
        return false;
    }

    @Override
    public boolean isDarkBackground() {
        return true;
    }

    @Override
    public boolean isHighContrast() {
        return false;
    }

    @Override
    public boolean isElevated() {
        return false;
    }

    @Override
    public boolean hasGradientBackground() {
        return false;
    }

    @Override
    public Drawable getSolidDrawable() {
        return new ColorDrawable(0xff222222);
    }


    @Override
    public Drawable getPopupMenuBackground() {
        // Uses the night popup background where the parent uses the day one.
        return DrawableLoader.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_menu_night_bg);
    }

    // Its own creator, so a parcelled dark theme comes back as one and not as the parent class.
    public static final Creator<DarkTheme> CREATOR = new Creator<DarkTheme>() {
        @Override
        public DarkTheme createFromParcel(Parcel in) {
            return new DarkTheme(in);
        }

        @Override
        public DarkTheme[] newArray(int size) {
            return new DarkTheme[size];
        }
    };
}
