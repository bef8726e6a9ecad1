/*
 * Builds one row per entry of STYLES and tags each row with its style key. refreshSkins reads
 * those tags back to show each style's current background from WidgetHelper. A click on a row
 * switches that style's skin, redraws the previews and asks AudioController to update the placed
 * widgets.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.dialog.WidgetTipsDialog;
import app.player.AudioController;
import app.widget.WidgetHelper;

/**
 * Home-screen widget help: lists the widget sizes with their current skin, lets each skin be
 * switched (the placed widgets redraw at once) and shows how to add a widget.
 */
public class ActivityWidget extends BaseActivity implements View.OnClickListener {
    /**
     * Widget style keys as the widget binders use them, and their names.
     */
    private static final int[] STYLES = {1, 2, 3, 4, 5, 6};
    /**
     * Read by the same index as STYLES, so both arrays must keep the same length and order; a
     * shorter NAMES would throw in bindView.
     */
    private static final int[] NAMES = {R.string.widget_style_4x1, R.string.widget_style_4x1_large,
            R.string.widget_style_4x2, R.string.widget_style_4x2_large, R.string.widget_style_4x4,
            R.string.widget_style_list};

    private ViewGroup styleList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(R.id.widget_back).setOnClickListener(this);
        findViewById(R.id.widget_how_to_add).setOnClickListener(this);
        styleList = findViewById(R.id.widget_style_list);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < STYLES.length; i++) {
            View row = inflater.inflate(R.layout.activity_widget_item, styleList, false);
            ((TextView) row.findViewById(R.id.widget_item_name)).setText(NAMES[i]);
            // The tag is the only link from a row back to its style: refreshSkins and onClick both
            // read it, so every child of styleList must carry an Integer tag.
            row.setTag(STYLES[i]);
            row.setOnClickListener(this);
            styleList.addView(row);
        }
        // Runs after all rows are added, so each row shows its skin as soon as the screen opens.
        refreshSkins();
    }

    private void refreshSkins() {
        for (int i = 0; i < styleList.getChildCount(); i++) {
            View row = styleList.getChildAt(i);
            // This unboxing cast would fail for any child added to styleList without an Integer
            // tag.
            int style = (Integer) row.getTag();
            ((ImageView) row.findViewById(R.id.widget_item_skin)).setImageResource(WidgetHelper.getBackgroundRes(style));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.widget_back) {
            AndroidUtil.end(this);
        } else if (id == R.id.widget_how_to_add) {
            new WidgetTipsDialog().show(getSupportFragmentManager(), null);
        } else if (v.getTag() instanceof Integer) {
            WidgetHelper.switchSkin((Integer) v.getTag());
            // The previews are redrawn before the widgets are updated, and both follow switchSkin
            // so they read the new skin.
            refreshSkins();
            AudioController.getInstance().updateWidget();
        }
    }
}
