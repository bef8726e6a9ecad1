/*
 * Shows a lyrics guide overlay with a looping two-frame animation. Its content area is sized to
 * match the activity's view_pager and pushed below the status bar, plus a further 64dp in
 * portrait. Sizing is posted after layout and redone after each configuration change. A tap
 * anywhere clears the AppSettings flag and removes the overlay. The animation runs only between
 * onResume and onPause.
 */
package app.main;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.common.AppSettings;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import util.DensityUtil;
import util.Logger;
import util.ScreenUtils;

public class LrcGuideFragment extends BaseFragment {
    private AnimationDrawable animation;

    /**
     * The width and height are copied from view_pager's current size, so this only works after
     * layout. Example: a 72px status bar in portrait at density 3 gives 72 + 192 = 264px of top
     * margin, while landscape keeps just 72px. If anything fails, such as view_pager being absent,
     * the error is logged and the old layout stays.
     */
    private void updateGuideMargin(boolean isLand) {
        try {
            View viewPager = ((BaseActivity) activity).findViewById(R.id.view_pager);
            // 状态栏高度
            int statuBarHeight = ScreenUtils.getStatusBarHeight(activity);
            int top = statuBarHeight;
            if (!isLand) {
                top += DensityUtil.dp2px(activity, 64.0f);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewPager.getWidth(), viewPager.getHeight());
            View view = (FrameLayout) rootView.findViewById(R.id.fragment_lrc_gide_content);
            layoutParams.topMargin = top;
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Logger.d(getClass().getSimpleName(), e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lrc_guide;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        ImageView lrcGideImage = (ImageView) rootView.findViewById(R.id.lrc_gide_image);
        // Posting delays the sizing until the views have been measured; before that the pager's
        // width and height would read as zero.
        rootView.post(new Runnable() {

            @Override
            public void run() {
                updateGuideMargin(ScreenUtils.isLandscape(activity));
            }
        });
        Drawable drawable1 = ((BaseActivity) activity).getResources().getDrawable(R.drawable.lrc_gide_1);
        Drawable drawable2 = ((BaseActivity) activity).getResources().getDrawable(R.drawable.lrc_gide_2);
        animation = new AnimationDrawable();
        // The second image is shown for 800 ms, then the first for 400 ms, and the cycle repeats
        // until onPause stops it.
        animation.addFrame(drawable2, 800);
        animation.addFrame(drawable1, 400);
        animation.setOneShot(false);
        lrcGideImage.setImageDrawable(animation);
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is cleared before removal, so the guide is treated as seen only once
                // the user taps it.
                AppSettings.getInstance().setShowLrcGuide(false);
                removeSelf();
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rootView != null) {
            rootView.post(new Runnable() {

                @Override
                public void run() {
                    // The new configuration decides the orientation. The sizing is posted so that
                    // view_pager has already been laid out for that orientation.
                    updateGuideMargin(ScreenUtils.isLandscape(newConfig));
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animation != null) {
            animation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animation != null) {
            animation.start();
        }
    }
}
