/*
 * Shows the purchase screen for a monthly subscription and a lifetime upgrade, and switches it to
 * a member view once either one is owned. bindView wires the views, feeds in the product info
 * BillingManager already holds, asks it to query products again, and registers billingListener;
 * each later update arrives in onProductUpdate. onProductUpdate keeps isSubscribedMonth and
 * isLifetimeVip, fills in the prices and picks which panels to show. onClick reads the selection
 * state of the two option layouts to decide which product to buy. The listener is removed in
 * onDestroy.
 */
package com.prisario.billing.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.player.common.SystemUiUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import billing.BillingManager;
import billing.ProductInfo;
import billing.ProductListener;

import util.ActivityUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import policy.PrivacyPolicyBuilder;

public class RemoveAdsActivity extends BaseActivity implements View.OnClickListener {

    private TextView vipTitle1;
    private ImageView vipUpgradeIcon;

    private ViewFlipper mainFlipper;

    /**
     * 包月购买提示
     */
    private TextView monthlyPurchaseTips;
    /**
     * 是否已订阅包月
     */
    private boolean isSubscribedMonth = false;
    /**
     * 是否已购买终身
     */
    private boolean isLifetimeVip = false;

    private ImageView bgImage;
    /**
     * 按月 按钮点击区，价格
     */
    private TextView monthPriceText;
    /**
     * 按月 按钮点击区
     */
    private View subscribeLayout;

    /**
     * 终身 优惠百分比
     */
    private TextView discountPercent;

    /**
     * 终身 按钮点击区，价格
     */
    private TextView permanentlyPriceText;
    private TextView permanentlyPriceText2;
    /**
     * 终身 按钮点击区
     */
    private View permanentlyLayout;
    /**
     * 终身 原价（划线）
     */
    private TextView discountLifeTimeText;
    private TextView discountLifeTimeText2;

    private ViewFlipper permanentViewFlipper, subscribeViewFlipper;
    /**
     * Lets only the first non-empty lifetime price preselect the lifetime option, so a later price
     * refresh does not override the user's own choice.
     */
    private boolean isFirstLoad = true;

    /**
     * Opens this screen from any BaseActivity; it takes no extras, so all state comes from
     * BillingManager.
     */
    public static void start(BaseActivity baseActivity) {
        AndroidUtil.start(baseActivity, RemoveAdsActivity.class);
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        // Resets per-instance state before the cached product info below is applied, so flags
        // always start false when the view is rebuilt.
        isFirstLoad = true;
        isLifetimeVip = false;
        isSubscribedMonth = false;

        bgImage = contentView.findViewById(R.id.bg_image);
        monthlyPurchaseTips = contentView.findViewById(R.id.monthly_purchase_tips);
        monthPriceText = contentView.findViewById(R.id.month_price_text);
        permanentlyPriceText = contentView.findViewById(R.id.permanently_price_text);
        discountLifeTimeText = contentView.findViewById(R.id.discount_life_time_text);
        // Adds strike-through to the flags already on the paint, keeping any existing ones,
        // because this view shows the higher "original" lifetime price.
        discountLifeTimeText.setPaintFlags(discountLifeTimeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discountPercent = contentView.findViewById(R.id.tv_disconut_percent);
        vipTitle1 = contentView.findViewById(R.id.vip_title1);

        vipUpgradeIcon = contentView.findViewById(R.id.vip_upgrade_icon);

        permanentlyPriceText2 = contentView.findViewById(R.id.permanently_price_text2);
        discountLifeTimeText2 = contentView.findViewById(R.id.discount_life_time_text2);
        discountLifeTimeText2.setPaintFlags(discountLifeTimeText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        View updateToLifeTimeLayout = findViewById(R.id.update_to_life_time_layout);
        updateToLifeTimeLayout.setSelected(true);
        subscribeLayout = findViewById(R.id.subscribe_layout);
        subscribeLayout.setOnClickListener(this);
        permanentlyLayout = findViewById(R.id.permanently_layout);
        permanentlyLayout.setOnClickListener(this);
        findViewById(R.id.close_activity_button).setOnClickListener(this);

        findViewById(R.id.purchase_upgrade).setOnClickListener(this);
        findViewById(R.id.purchase_continue).setOnClickListener(this);

        TextView termOfUsText = contentView.findViewById(R.id.term_of_us_text);
        termOfUsText.getPaint().setFlags(termOfUsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termOfUsText.setOnClickListener(this);
        TextView privacyPolicyText = contentView.findViewById(R.id.privacy_policy_text);
        privacyPolicyText.getPaint().setFlags(termOfUsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.setOnClickListener(this);

        mainFlipper = contentView.findViewById(R.id.main_flipper);

        subscribeViewFlipper = contentView.findViewById(R.id.subscribe_view_flipper);
        permanentViewFlipper = contentView.findViewById(R.id.permanent_view_flipper);
        // Both price flippers start on child 1; onProductUpdate moves each one to child 0 only
        // once its product has a non-empty price.
        subscribeViewFlipper.setDisplayedChild(1);
        permanentViewFlipper.setDisplayedChild(1);

        // Applies cached product info straight away so prices and owned state appear before the
        // new query answers; the 3 is passed through unchanged because onProductUpdate ignores
        // updateType.
        billingListener.onProductUpdated(3, BillingManager.getInstance().getProductInfo("videogreen_lifetime_vip"));
        billingListener.onProductUpdated(3, BillingManager.getInstance().getProductInfo("videogreen_subs_month"));

        // The listener is added only after the cached values are applied; it stays registered
        // until onDestroy, so updates from the query reach this instance.
        BillingManager.getInstance().queryProducts();
        BillingManager.getInstance().getProductListeners().add(billingListener);

        // Needed because the cached updates above may already have set a flag; showVipLayout does
        // nothing when the argument is false.
        showVipLayout(isSubscribedMonth || isLifetimeVip);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remove_ads;
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        StatusBarUtil.setupStatusBar(this, true, 0, true, true,0);
        SystemUiUtils.setLayoutHideNavigation(this, true);
        ActivityUtil.setupWindow(this);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The two option layouts act as a pair of radio buttons: exactly one is selected, and the
        // monthly tips are visible only when the monthly option is chosen.
        if (v.getId() == R.id.subscribe_layout) {
            subscribeLayout.setSelected(true);
            permanentlyLayout.setSelected(false);
            monthlyPurchaseTips.setVisibility(View.VISIBLE);
            ViewUtils.setSelected(subscribeLayout, true);
            ViewUtils.setSelected(permanentlyLayout, false);
        } else if (v.getId() == R.id.permanently_layout) {
            permanentlyLayout.setSelected(true);
            subscribeLayout.setSelected(false);
            monthlyPurchaseTips.setVisibility(View.INVISIBLE);
            ViewUtils.setSelected(permanentlyLayout, true);
            ViewUtils.setSelected(subscribeLayout, false);
        } else if (v.getId() == R.id.close_activity_button) {
            onBackPressed();
        } else if (v.getId() == R.id.privacy_policy_text) {
            PrivacyPolicyActivity.open(this, new PrivacyPolicyBuilder().setTitle(getString(R.string.privacy_policy_title))
                    .setChineseUrl("https://docs.example/video/AppPrivacy_cn.html")
                    .setUrl("https://docs.example/video/AppPrivacy.html"));
        } else if (v.getId() == R.id.term_of_us_text) {
            PrivacyPolicyActivity.open(this, new PrivacyPolicyBuilder()
                    .setAssetFile("Terms.html").setChineseAssetFile("Terms_cn.html")
                    .setUrl("https://docs.example/video/Terms.html")
                    .setChineseUrl("https://docs.example/video/Terms_cn.html")
                    .setTitle(getString(R.string.terms_of_us))
                    .setBackground(new ColorDrawable(Color.WHITE))
                    .setTextColor(Color.BLACK).setToolbarColor(Color.WHITE)
                    .setDarkMode(false));
        } else if (v.getId() == R.id.purchase_continue) {
            // 购买
            if (subscribeLayout.isSelected()) {
                // A lifetime owner is not sent to the monthly purchase flow; the click is ignored.
                if (isLifetimeVip) {
                    return;
                }
                BillingManager.getInstance().purchase(this, "videogreen_subs_month");
            } else if (permanentlyLayout.isSelected()) {
                BillingManager.getInstance().purchase(this, "videogreen_lifetime_vip");
            }
        } else if (v.getId() == R.id.purchase_upgrade) {
            // The upgrade button buys only the lifetime product and does nothing when it is
            // already owned.
            if (isLifetimeVip) {
                return;
            }
            BillingManager.getInstance().purchase(this, "videogreen_lifetime_vip");
        }
    }

    /**
     * Kept in a final field so the same instance that was added in bindView can be removed in
     * onDestroy.
     */
    private final ProductListener billingListener = this::onProductUpdate;

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the gradient after a resume, because it is sized to the text view's current
        // width.
        postGradient(vipTitle1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingManager.getInstance().getProductListeners().remove(billingListener);
    }

    /**
     * Handles one product at a time. The monthly flag follows each update both ways. The lifetime
     * flag, once true, stays true for this activity. Both flags then choose the header (child 1,
     * ultra, when subscribed monthly; child 0, pro, otherwise) before that product's price fields
     * are filled.
     */
    private void onProductUpdate(int updateType, ProductInfo productInfo) {
        if ("videogreen_subs_month".equals(productInfo.getProductId())) {
            isSubscribedMonth = productInfo.isPurchased();
        } else if ("videogreen_lifetime_vip".equals(productInfo.getProductId())) {
            if (!isLifetimeVip) {
                isLifetimeVip = productInfo.isPurchased();
            }
        }

        showVipLayout(isSubscribedMonth || isLifetimeVip);

        if (isSubscribedMonth) {
            mainFlipper.setDisplayedChild(1);
            vipUpgradeIcon.setImageResource(R.drawable.vip_ultra);
            vipTitle1.setText(R.string.update_to_ultra);
            // The text has just changed, so the gradient is posted again to match the new width
            // after layout.
            postGradient(vipTitle1);
        } else {
            mainFlipper.setDisplayedChild(0);
            vipUpgradeIcon.setImageResource(R.drawable.vip_pro);
            vipTitle1.setText(R.string.update_to_pro);
        }

        if ("videogreen_subs_month".equals(productInfo.getProductId())) {
            if (!TextUtils.isEmpty(productInfo.getPrice())) {
                subscribeViewFlipper.setDisplayedChild(0);
            }
            // The price text is set even when empty; only the flipper switch needs a non-empty
            // price.
            monthPriceText.setText(productInfo.getPrice());
        } else if ("videogreen_lifetime_vip".equals(productInfo.getProductId())) {
            if (!TextUtils.isEmpty(productInfo.getPrice())) {
                permanentViewFlipper.setDisplayedChild(0);

                if (isFirstLoad) {
                    isFirstLoad = false;
                    permanentlyLayout.setSelected(true);
                    subscribeLayout.setSelected(false);
                    monthlyPurchaseTips.setVisibility(View.INVISIBLE);
                }
                discountPercent.setVisibility(View.VISIBLE);
            }
            permanentlyPriceText.setText(productInfo.getPrice());
            permanentlyPriceText2.setText(productInfo.getPrice());


            // Shows a struck-through price twice the real one: priceMicros 4,990,000 gives 4.99 ×
            // 2 = 9.98, so with symbol "$" the text is "$9.98". String.format uses the default
            // locale, so the decimal separator can be a comma.
            float lifePrice = productInfo.getPriceMicros() / 1000.0f / 1000.0f * 2.0f;
            // Any failure while building the text hides both struck-through views instead of
            // showing a partial value.
            try {
                discountLifeTimeText.setVisibility(View.VISIBLE);
                discountLifeTimeText2.setVisibility(View.VISIBLE);

                String priceText = (productInfo.getCurrencySymbol() == null ? "" : productInfo.getCurrencySymbol()) + String.format("%.2f", lifePrice);
                discountLifeTimeText.setText(priceText);
                discountLifeTimeText2.setText(priceText);
            } catch (Exception e) {
                discountLifeTimeText.setVisibility(View.GONE);
                discountLifeTimeText2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only moves toward the member view: a true argument hides the purchase layout and shows the
     * member layout; false leaves both as they are.
     */
    private void showVipLayout(boolean isVip) {
        if (isVip) {
            findViewById(R.id.purchase_layout).setVisibility(View.GONE);
            findViewById(R.id.vip_member_layout).setVisibility(View.VISIBLE);
            TextView view = findViewById(R.id.vip_title2);
            postGradient(view);
        }
    }

    /**
     * Posting delays the gradient until after layout, when getWidth() returns the measured width
     * instead of 0.
     */
    private void postGradient(TextView textView) {
        textView.post(() -> {
            applyGradient(textView);
        });
    }

    private static void applyGradient(TextView tv) {
        Paint p = tv.getPaint();
        // 设置渐变（X方向）
        float[] stops = new float[]{0f, 1f};
        int[] colors = new int[]{0xFF49DDFB, 0xFF006FFF};
        // The gradient runs horizontally from x 0 to the view's width between the two given
        // colours; CLAMP repeats the end colours beyond that range.
        LinearGradient lg = new LinearGradient(
                0, 0, tv.getWidth(), 0,
                colors, stops,
                Shader.TileMode.CLAMP
        );
        p.setShader(lg);
        // 刷新
        tv.invalidate();
    }
}
