package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mine.videoplayer.R;

import app.player.common.AppSettings;
import util.DensityUtil;

/**
 * One row of the settings screen: a title with an optional summary, an optional tip text and red
 * dot at the end, and, for switch rows (attribute prefSwitch), a switch. A switch row keeps its
 * state in the app settings under its key (attribute prefKey, else its id name without the
 * "preference_" prefix), flips it on a tap and tells the listener. A row with its own click
 * listener only runs that listener.
 */
public class PreferenceItemView extends LinearLayout {

    /** Told when the user flips a switch row. */
    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView itemView, boolean on);
    }

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final View redDotView;
    private final SwitchCompat switchView;
    private boolean switchRow;
    private String key;
    private boolean defaultValue;
    private OnPreferenceChangedListener listener;
    private View.OnClickListener clickListener;

    public PreferenceItemView(Context context) {
        this(context, null);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtil.dp2px(context, 56));
        int padding = DensityUtil.dp2px(context, 16);
        setPadding(padding, 0, padding, 0);
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        String title = a.getString(R.styleable.PreferenceItemView_prefTitle);
        String summary = a.getString(R.styleable.PreferenceItemView_prefSummary);
        switchRow = a.getBoolean(R.styleable.PreferenceItemView_prefSwitch, false);
        key = a.getString(R.styleable.PreferenceItemView_prefKey);
        defaultValue = a.getBoolean(R.styleable.PreferenceItemView_prefDefault, false);
        a.recycle();

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(title);
        texts.addView(titleView);
        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
        texts.addView(summaryView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsView.setVisibility(GONE);
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        redDotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        redDotView.setBackground(dot);
        redDotView.setVisibility(GONE);
        int dotSize = DensityUtil.dp2px(context, 8);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.setMarginStart(DensityUtil.dp2px(context, 6));
        addView(redDotView, dotParams);

        switchView = new SwitchCompat(context);
        // The row handles the taps; the switch only shows the state.
        switchView.setClickable(false);
        switchView.setFocusable(false);
        switchView.setVisibility(switchRow ? VISIBLE : GONE);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        super.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            } else if (switchRow) {
                boolean on = !isSelected();
                setSelected(on);
                if (getKey() != null) {
                    AppSettings.getInstance().putBoolean2(getKey(), on);
                }
                if (listener != null) {
                    listener.onPreferenceChanged(this, on);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadState();
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        loadState();
    }

    /** Shows the stored state of a switch row. */
    private void loadState() {
        if (switchRow && switchView != null && getKey() != null) {
            setSelected(AppSettings.getInstance().getBoolean(getKey(), defaultValue));
        }
    }

    private String getKey() {
        if (key == null && getId() != View.NO_ID) {
            try {
                String name = getResources().getResourceEntryName(getId());
                key = name.startsWith("preference_") ? name.substring("preference_".length()) : name;
            } catch (android.content.res.Resources.NotFoundException e) {
                return null;
            }
        }
        return key;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (switchView != null) {
            switchView.setChecked(selected);
        }
    }

    /** The value a switch row shows while nothing is stored for it. */
    public void setDefaultValue(boolean value) {
        defaultValue = value;
        loadState();
    }

    /** Shows a tip at the end of the row; empty hides it. */
    public void setTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }

    public void setTips(int resId) {
        setTips(getResources().getString(resId));
    }

    /** Shows the current value under the title. */
    public void setSummeryOn(String summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    public void setRedDotVisible(boolean visible) {
        redDotView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows or hides the switch; a row with a switch flips its state on a tap. */
    protected void setSwitchShown(boolean shown) {
        switchRow = shown;
        switchView.setVisibility(shown ? VISIBLE : GONE);
    }
}
