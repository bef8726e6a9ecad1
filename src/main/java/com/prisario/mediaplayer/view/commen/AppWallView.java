package com.prisario.mediaplayer.view.commen;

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
import com.mine.videoplayer.R;

import app.theme.ThemeManager;

/**
 * Gift button that opens the app wall (the maker's cross-promotion list; it shows no ads), shows
 * its new-item count and re-tints its icon for light and dark themes.
 */
public class AppWallView extends RelativeLayout implements View.OnClickListener, AppWallListener {

    private ImageView imageView;
    private final AppWallCountView countView;
    private final Animation scaleAnimation;

    /**
     * Starts as GONE so the first change to VISIBLE plays the scale animation.
     */
    private int visibility = View.GONE;

    /**
     * Used when the view is a menu item's action view class.
     */
    public AppWallView(Context context) {
        this(context, null);
    }

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_main_gift, this);
        countView = (AppWallCountView) findViewById(R.id.main_gift_count);
        imageView = (ImageView) findViewById(R.id.main_gift_image);
        setOnClickListener(this);
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
        updateColorFilter();
    }

    /**
     * Refreshes the badge and the icon tint, e.g. after the theme was applied to the menu.
     */
    public void refresh() {
        updateCount();
        updateColorFilter();
    }

    /**
     * Plays the attention (scale) animation once.
     */
    public void playAnimation() {
        startAnimation(scaleAnimation);
    }

    @Override
    public void updateCount() {
        countView.setCount(String.valueOf(AppWallManager.getInstance().getNewCount()));
    }

    @Override
    public void onAppWallStateChanged(int i) {
        updateColorFilter();
    }

    public void updateColorFilter() {
        // Multiplying by white keeps the icon's colors, and multiplying by black leaves it almost
        // black. Dark themes always use white.
        imageView.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().isLightTheme() ? 0xff000000 : 0xffffffff, 1));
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
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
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
