/*
 * Shows six skin choices, each a color swatch and a name taken by index from
 * ModuleManager.getSkinColors and the itemNameIds strings, and marks the one whose color matches
 * the stored skin color. Every swatch and the back button get a SkinClickListener holding an
 * index. On a fresh start only, it asks AdManager to show an interstitial with two placements.
 */
package com.prisario.videoplayer.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.mine.videoplayer.R;
import app.media.player.manager.ModuleManager;
import com.prisario.adv.base.AdCallback;
import com.prisario.adv.base.request.AdRequest;
import com.prisario.adv.base.request.AdRequestBuilder;
import com.prisario.adv.AdManager;

public class SkinActivity extends BaseActivity {

    /**
     * itemIds and itemNameIds are parallel by index; getSkinColors must supply at least as many
     * colors as there are ids, or the loop in onCreate fails at the first missing index.
     */
    private final int[] itemIds = new int[]{R.id.skin_01, R.id.skin_02, R.id.skin_03, R.id.skin_04, R.id.skin_05, R.id.skin_06};
    private final int[] itemNameIds = new int[]{R.string.skin_01, R.string.skin_02, R.string.skin_03, R.string.skin_04, R.string.skin_05, R.string.skin_06};
    int[] itemColors;
    /**
     * Holds each item's check-mark view at the same index as its swatch.
     */
    ImageView[] itemImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        applyActionBarHeight();
        itemColors = ModuleManager.getInstance().getSkinColors();
        // Index -1 marks the back button, apart from the item indexes 0 to 5.
        findViewById(R.id.skin_back).setOnClickListener(new SkinClickListener(this, -1));
        itemImages = new ImageView[itemIds.length];
        for (int i = 0; i < itemIds.length; i++) {
            View skin_item = findViewById(itemIds[i]);
            RelativeLayout item_color = (RelativeLayout) skin_item.findViewById(R.id.skin_item_color);
            TextView item_text = (TextView) skin_item.findViewById(R.id.skin_item_text);
            ImageView item_select = (ImageView) skin_item.findViewById(R.id.skin_item_select);
            item_color.setBackgroundColor(this.itemColors[i]);
            item_text.setText(this.itemNameIds[i]);
            // Marks the skin that is currently in use
            if (itemColors[i] == MyApplication.appHelper.getSkinColor()) {
                item_select.setVisibility(View.VISIBLE);
            }
            this.itemImages[i] = item_select;
            item_color.setOnClickListener(new SkinClickListener(this, i));
        }
        // A non-null saved state means the activity is being recreated, so the interstitial is
        // only requested on the first creation; no callback is passed.
        if (savedInstanceState == null) {
            AdRequest request = new AdRequestBuilder();
            request.addPlacement("ADMOB_INTERSTITIAL_MAIN");
            request.addPlacement("ADMOB_INTERSTITIAL_MAINEXTRA", 50);
            AdManager.create(request).showInterstitial((Activity) this, false, (AdCallback) null);
        }
    }
}
