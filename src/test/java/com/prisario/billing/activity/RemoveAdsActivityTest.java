/*
 * Robolectric tests of the premium screens reached from VideoSettingsActivity: RemoveAdsActivity
 * with its purchase options, and SubscriptionManagerActivity for a non-member. The purchase test
 * registers a VipWatcher on the app's EventBus before building the offer screen and tries both
 * products. It then expects the h8_billing_unavailable toast, unchanged purchase options,
 * AppConfig.isVip still false and no VipChangedEvent. Each settings screen is given half a second
 * of wall-clock time before its entry is clicked.
 */
package com.prisario.billing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mine.videoplayer.R;
import com.prisario.music.activity.video.VideoSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;
import app.bus.Subscribe;
import config.AppConfig;
import testutil.Device;
import vip.VipChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    /** Records the premium-state changes the app announces. */
    public static class VipWatcher {
        /**
         * Events are appended in the order they are delivered; an empty list means no premium
         * change was announced.
         */
        final List<VipChangedEvent> seen = new ArrayList<>();

        @Subscribe
        public void onVipChanged(VipChangedEvent event) {
            seen.add(event);
        }
    }

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void productsShowUnpurchasedAndPurchasingLeavesTheAppUnpaid() {
        long started = System.currentTimeMillis();
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        // The tap on the entry comes only after 500 ms of wall-clock time since the settings
        // screen was built.
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.remove_ad_view).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), next.getComponent().getClassName());

        VipWatcher watcher = new VipWatcher();
        // Registered before the offer screen is built, so an event sent during its creation is
        // caught too.
        EventBus.getInstance().register(watcher);
        RemoveAdsActivity offer = Robolectric.buildActivity(RemoveAdsActivity.class, next).setup().get();
        Device.runUntil(() -> true);
        assertOffered(offer);

        // Buy the monthly subscription, then the lifetime product: the store refuses both.
        offer.findViewById(R.id.subscribe_layout).performClick();
        // Clicking an option marks it selected; purchase_continue then tries the selected product.
        assertTrue(offer.findViewById(R.id.subscribe_layout).isSelected());
        offer.findViewById(R.id.purchase_continue).performClick();
        offer.findViewById(R.id.permanently_layout).performClick();
        offer.findViewById(R.id.purchase_continue).performClick();
        Device.runUntil(() -> true);

        // The latest toast comes from the second attempt, the lifetime product.
        assertEquals(offer.getString(R.string.h8_billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertOffered(offer);
        assertFalse(AppConfig.isVip);
        assertTrue("no premium change is announced", watcher.seen.isEmpty());
        EventBus.getInstance().unregister(watcher);
    }

    @Test
    public void subscriptionPageShowsTheNonMemberStateAndLeadsToTheOffer() {
        long started = System.currentTimeMillis();
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        settings.findViewById(R.id.layout_settings_manager_scription).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SubscriptionManagerActivity.class.getName(), next.getComponent().getClassName());

        SubscriptionManagerActivity page = Robolectric.buildActivity(SubscriptionManagerActivity.class, next).setup().get();
        // A non-member sees the vip entry and not the subscribe view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.vip).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.subscribe).getVisibility());
        // The first answer is open, the others closed; a tap on a title opens its answer.
        assertTrue(page.findViewById(R.id.describe_1).isShown());
        assertFalse(page.findViewById(R.id.describe_2).isShown());
        page.findViewById(R.id.title_2).performClick();
        assertTrue(page.findViewById(R.id.describe_2).isShown());

        page.findViewById(R.id.vip).performClick();
        // The vip entry leads to the same RemoveAdsActivity as the settings entry.
        assertEquals(RemoveAdsActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The purchase options show and the member page does not. */
    private static void assertOffered(RemoveAdsActivity offer) {
        assertEquals(View.VISIBLE, offer.findViewById(R.id.purchase_layout).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.vip_member_layout).getVisibility());
        // For a non-member the header title reads update_to_pro.
        assertEquals(offer.getString(R.string.update_to_pro),
                ((android.widget.TextView) offer.findViewById(R.id.vip_title1)).getText().toString());
    }
}
