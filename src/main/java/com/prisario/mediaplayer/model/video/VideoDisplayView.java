package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

/**
 * Status line shown over a full-screen video in place of the hidden system bar: the clock and the
 * battery level (with a charging mark).
 */
public class VideoDisplayView extends LinearLayout {

    private final TextView batteryView;

    public VideoDisplayView(Context context) {
        this(context, null);
    }

    public VideoDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        TextClock clock = new TextClock(context);
        clock.setFormat12Hour("h:mm");
        clock.setFormat24Hour("HH:mm");
        clock.setTextColor(0xffffffff);
        clock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(clock);
        batteryView = new TextView(context);
        batteryView.setTextColor(0xffffffff);
        batteryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(Math.round(8 * context.getResources().getDisplayMetrics().density));
        addView(batteryView, params);
    }

    /** Shows the battery level in percent; a charging battery gets a "+" mark. */
    public void setBattery(int level, boolean charging) {
        batteryView.setText((charging ? "+" : "") + level + "%");
    }
}
