package com.prisario.videoplayer.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.listener.AppWallListener;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.view.skin.SkinChangeListener;
import com.mine.videoplayer.R;
import core.common.theme.skin.OnStateChangeListener;
import core.common.theme.skin.SkinManager;
import core.common.theme.skin.StateListenerManager;

/**
 * Gift button that opens the app wall, shows its new-item count and re-tints its icon when the
 * skin or night mode changes.
 */
public class AppWallView extends RelativeLayout implements View.OnClickListener, AppWallListener, SkinChangeListener, OnStateChangeListener {

    private ImageView imageView;
    private final AppWallCountView countView;
    private final Animation scaleAnimation;

    /**
     * Starts as GONE so the first change to VISIBLE plays the scale animation.
     */
    private int visibility = View.GONE;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_main_gift, this);
        countView = (AppWallCountView) findViewById(R.id.main_gift_count);
        imageView = (ImageView) findViewById(R.id.main_gift_image);
        setOnClickListener(this);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
        updateColorFilter();
        SkinManager.getInstance().addSkinChangeListener((SkinChangeListener) this);
        StateListenerManager listenerManager = StateListenerManager.getInstance();
        // Guarded so this view is never added twice to the shared listener list.
        if (!listenerManager.listeners.contains(this)) {
            listenerManager.listeners.add(this);
        }
    }

    @Override
    public void updateCount() {
        countView.setCount(String.valueOf(AppWallManager.getInstance().getNewCount()));
    }

    @Override
    public void onAppWallStateChanged(int i) {
        onSkinChanged(false);
    }

    public void updateColorFilter() {
        // Multiplying by white keeps the icon's colors, and multiplying by black leaves it almost
        // black. Night mode always uses white, whatever the skin.
        imageView.setColorFilter(MyApplication.instance.isNightMode() ? new LightingColorFilter(0xffffffff, 1) :
                new LightingColorFilter(SkinManager.getInstance().isLightSkin() ? 0xff000000 : 0xffffffff, 1));
    }

    @Override
    public void onSkinChanged(boolean isColorChanged) {
        updateColorFilter();
    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshes the badge before subscribing, so it is correct even if no update event
        // arrives.
        updateCount();
        AppWallManager.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View paramView) {
        AppWallManager.getInstance().showAppWall(getContext());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Animates only on a real transition to VISIBLE, not on repeated calls with the same
        // value.
        if (this.visibility != visibility) {
            this.visibility = visibility;
            if (this.visibility == View.VISIBLE) {
                startAnimation(scaleAnimation);
            }
        }
    }
}
