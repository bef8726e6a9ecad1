/*
 * Shows one promoted gift full screen, with a row of further gifts below it, and reports what
 * happens to an AdCallback. show() puts the gift and the optional list into the Intent, and stores
 * the callback in the static map under a timestamp key. onCreate reads these back, fills the views
 * and calls onAdShown. A click on the main gift or on a slot marks that gift read in
 * AppWallManager's group, finishes the screen and asks the manager to open the gift. finish() and
 * onDestroy() both report onAdClosed, but releaseListener() clears the callback the first time, so
 * onAdClosed is reported only once.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import image.ImageLoader;
import com.prisario.adv.callback.AdCallback;
import com.prisario.appwall.model.GiftGroup;
import com.prisario.appwall.util.GiftTextHelper;
import com.mine.videoplayer.R;

import util.ColorUtil;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {
    // Callbacks cannot travel in an Intent, so they are kept here under the key passed as KEY_LISTENER.
    private static final Map listenerMap = new HashMap();
    /**
     * Optional extra gifts for the slot row; null is treated as an empty list.
     */
    private ArrayList giftList;
    private GiftEntity gift;
    /**
     * Callback looked up in listenerMap; it is null when none was passed or once it has been
     * released.
     */
    private AdCallback listener;
    private String listenerKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these calls run ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.gift = (GiftEntity) intent.getParcelableExtra("KEY_GIFT");
            this.giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
            this.listenerKey = intent.getStringExtra("KEY_LISTENER");
            if (this.listenerKey != null) {
                this.listener = (AdCallback) listenerMap.get(this.listenerKey);
            }
        }
        // Without a gift the screen reports failure and closes. The callback is released first, so
        // the finish() below does not also report onAdClosed.
        if (this.gift == null) {
            if (this.listener != null) {
                this.listener.onAdFailed("No Gift to display");
                releaseListener();
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_gift_display);
        ImageView iconView = (ImageView) findViewById(R.id.gift_display_icon);
        TextView titleView = (TextView) findViewById(R.id.gift_display_title);
        TextView detailsView = (TextView) findViewById(R.id.gift_display_des);
        titleView.setText(this.gift.getTitle());
        detailsView.setText(GiftTextHelper.formatDetails(this, this.gift.getDetails()));
        ImageLoader.loadImage(iconView, this.gift.getIconUrl());
        iconView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        detailsView.setOnClickListener(this);
        findViewById(R.id.appwall_details_group).setOnClickListener(this);
        TextView downloadView = (TextView) findViewById(R.id.gift_display_download);
        // The download button gets a rounded background with a 100dp corner radius in the blue
        // appwall color.
        Drawable background = ColorUtil.createRoundDrawable(getResources().getColor(R.color.appwall_color_blue), 872415231, DensityUtil.dp2px(this, 100.0f));
        downloadView.setBackground(background);
        downloadView.setOnClickListener(this);
        // The store icon is sized to the text height plus 4sp, so it scales with the button's
        // font, e.g. 42px text plus 12px gives a 54px square.
        int iconSize = ((int) downloadView.getTextSize()) + DensityUtil.sp2px(this, 4.0f);
        Drawable drawable = getResources().getDrawable(R.drawable.gift_display_google);
        drawable.setBounds(0, 0, iconSize, iconSize);
        downloadView.setCompoundDrawables(drawable, null, null, null);
        TextView closeView = (TextView) findViewById(R.id.gift_display_close);
        closeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        closeView.setOnClickListener(this);
        ViewGroup slotGroup = (ViewGroup) findViewById(R.id.gift_display_gift);
        int size = this.giftList == null ? 0 : this.giftList.size();
        int slotCount = slotGroup.getChildCount();
        // The layout fixes the number of slots. With 4 slots and 2 gifts, slots 0 and 1 are filled
        // and slots 2 and 3 become INVISIBLE, so they still keep their space.
        for (int i = 0; i < slotCount; i++) {
            if (i >= size) {
                slotGroup.getChildAt(i).setVisibility(View.INVISIBLE);
            } else {
                GiftEntity giftEntity = (GiftEntity) this.giftList.get(i);
                View slot = slotGroup.getChildAt(i);
                ImageView slotIconView = (ImageView) slot.findViewById(R.id.adv_gift_icon);
                TextView slotTitleView = (TextView) slot.findViewById(R.id.adv_gift_title);
                slotTitleView.setText(giftEntity.getTitle());
                ImageLoader.loadImage(slotIconView, giftEntity.getIconUrl());
                // The tag carries the gift to the last branch of onClick, which opens the gift of
                // whichever slot was tapped.
                slot.setTag(giftEntity);
                slot.setOnClickListener(this);
            }
        }
        if (this.listener != null) {
            this.listener.onAdShown();
        }
    }

    private void releaseListener() {
        if (this.listenerKey != null) {
            listenerMap.remove(this.listenerKey);
        }
        this.listener = null;
    }

    /**
     * A null gift skips the launch and reports onAdFailed at once; the list and the callback are
     * optional.
     */
    public static void show(Context context, GiftEntity giftEntity, ArrayList giftList, AdCallback adCallback) {
        Intent intent = new Intent(context, GiftDisplayActivity.class);
        if (giftEntity != null) {
            intent.putExtra("KEY_GIFT", giftEntity);
            if (adCallback != null) {
                // The key travels as a string extra and is removed from the map again by
                // releaseListener().
                String listenerKey = String.valueOf(System.currentTimeMillis());
                listenerMap.put(listenerKey, adCallback);
                intent.putExtra("KEY_LISTENER", listenerKey);
            }
            if (giftList != null) {
                intent.putParcelableArrayListExtra("KEY_GIFT_LIST", giftList);
            }
            // Starting an activity from a context that is not an Activity, such as an application
            // context, requires a new task.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        if (adCallback != null) {
            adCallback.onAdFailed("No Gift to display");
        }
    }

    /**
     * Marks only the first gift in the manager's group that equals the given one; nothing happens
     * for a null gift or a null group.
     */
    private void markGiftRead(GiftEntity giftEntity) {
        GiftGroup giftGroup = AppWallManager.getInstance().getGiftGroup();
        if (giftEntity != null && giftGroup != null) {
            for (Object item : giftGroup.getGifts()) {
                GiftEntity groupGift = (GiftEntity) item;
                if (groupGift.equals(giftEntity)) {
                    groupGift.setRead(true);
                    return;
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (this.listener != null) {
            this.listener.onAdClosed();
            releaseListener();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.gift_display_close) {
            finish();
        } else if (view.getId() == R.id.gift_display_download || view.getId() == R.id.gift_display_icon || view.getId() == R.id.gift_display_title || view.getId() == R.id.gift_display_des || view.getId() == R.id.appwall_details_group) {
            // The header views and the download button all open the main gift; the screen finishes
            // before the manager opens it.
            markGiftRead(this.gift);
            finish();
            AppWallManager.getInstance().openGift(this.gift);
        } else {
            // Any other clicked view is a gift slot, so its tag holds the gift set in onCreate.
            GiftEntity giftEntity = (GiftEntity) view.getTag();
            markGiftRead(giftEntity);
            finish();
            AppWallManager.getInstance().openGift(giftEntity);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.listener != null) {
            this.listener.onAdClosed();
            releaseListener();
        }
        super.onDestroy();
    }
}
