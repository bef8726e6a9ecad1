/*
 * Shows a subscription-management page with three expandable question sections and a card that
 * opens RemoveAdsActivity. Each title's selected state decides whether its description is shown,
 * and a click flips it. onResume reads AppConfig.isVip and shows either the subscribe card or the
 * vip card, so the card is refreshed on return from the purchase screen. interpretTag adds one
 * theme tag for tinting text, icons or backgrounds with the theme's item text colour.
 */
package com.prisario.billing.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtils;

import config.AppConfig;

public class SubscriptionManagerActivity extends BaseActivity implements View.OnClickListener {
    private TextView title1, title2, title3;
    private TextView describe1, describe2, describe3;
    private View subscribeView, vipView;

    /**
     * Handles the "itemTextColor" tag for three kinds of view and returns true so the base class
     * does not process it as well; every other tag goes to the base class.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
                Drawable[] drawables = ((TextView) view).getCompoundDrawables();
                if (drawables != null) {
                    // Index 2 of getCompoundDrawables is the right-side drawable, which is tinted
                    // to match the text.
                    Drawable drawable = drawables[2];
                    if (drawable != null) {
                        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.getItemTextColor()));
                        ((TextView) view).postInvalidate();
                    }
                }
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextColor());
                // Only clickable icons get a pressed-state background, transparent when not
                // pressed.
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, ColorUtil.createPressedSelector(Color.TRANSPARENT, theme.getPressedColor()));
                }
            } else {
                view.setBackgroundColor(theme.getItemTextColor());
            }
            return true;
        }

        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected void bindView(View contentView, Bundle bundle) {
        CustomToolbarLayout toolbarLayout = contentView.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.manage_subscription);

        subscribeView = contentView.findViewById(R.id.subscribe);
        // The card background is built from the current theme's primary colour and a second fixed
        // colour, with a size of 4dp converted to pixels.
        Drawable drawable = ColorUtil.createRoundDrawable(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor(), 0x26FFFFFF, DensityUtil.dp2px(this, 4f));
        ViewUtils.setBackground(subscribeView, drawable);
        subscribeView.setOnClickListener(this);

        vipView = contentView.findViewById(R.id.vip);
        vipView.setOnClickListener(this);


        title1 = contentView.findViewById(R.id.title_1);
        title2 = contentView.findViewById(R.id.title_2);
        title3 = contentView.findViewById(R.id.title_3);
        describe1 = contentView.findViewById(R.id.describe_1);
        describe2 = contentView.findViewById(R.id.describe_2);
        describe3 = contentView.findViewById(R.id.describe_3);
        // The description is parsed as HTML, and LinkMovementMethod makes any links in it
        // clickable.
        describe2.setText(Html.fromHtml(getResources().getString(R.string.manage_subscription_describe_2)));
        describe2.setMovementMethod(LinkMovementMethod.getInstance());
        // The support address is inserted into the string resource's format argument.
        describe3.setText(getString(R.string.manage_subscription_describe_3, "support@contact.example"));

        // Only the first section starts expanded; the three toggleDescribe calls sync every
        // description with its title's selected state.
        title1.setSelected(true);
        toggleDescribe(title1, describe1);
        toggleDescribe(title2, describe2);
        toggleDescribe(title3, describe3);

        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription_manager;
    }

    @Override
    public void onClick(View v) {
        // Each title flips its own selected state and shows or hides its description; sections
        // open independently of one another.
        if (v == title1) {
            title1.setSelected(!title1.isSelected());
            toggleDescribe(title1, describe1);
        } else if (v == title2) {
            title2.setSelected(!title2.isSelected());
            toggleDescribe(title2, describe2);
        } else if (v == title3) {
            title3.setSelected(!title3.isSelected());
            toggleDescribe(title3, describe3);
        } else if (v == subscribeView || v == vipView) {
            RemoveAdsActivity.start(this);
        }
    }

    /**
     * Hides the description whenever its title is not selected.
     */
    private void toggleDescribe(View title, View describe) {
        ViewUtils.setHidden(describe, !title.isSelected());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not in bindView, so the visible card changes once a purchase
        // sets the VIP flag.
        if (AppConfig.isVip) {
            vipView.setVisibility(View.GONE);
            subscribeView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.VISIBLE);
            subscribeView.setVisibility(View.GONE);
        }
    }
}
