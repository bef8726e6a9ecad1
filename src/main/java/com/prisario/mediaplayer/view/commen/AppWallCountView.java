package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import util.DensityUtil;

/**
 * Red round badge on the app-wall button showing the number of new entries; hidden for no or a
 * zero count.
 */
public class AppWallCountView extends AppCompatTextView {

    public AppWallCountView(Context context) {
        this(context, null);
    }

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        int padding = DensityUtil.dp2px(context, 3);
        setPadding(padding, 0, padding, 0);
        setMinWidth(DensityUtil.dp2px(context, 14));
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xffff3b30);
        badge.setCornerRadius(DensityUtil.dp2px(context, 7));
        setBackground(badge);
        setCount(null);
    }

    /** Shows the count text; null, empty or "0" hides the badge. */
    public void setCount(String count) {
        boolean show = !TextUtils.isEmpty(count) && !"0".equals(count);
        setText(show ? count : "");
        setVisibility(show ? VISIBLE : GONE);
    }
}
