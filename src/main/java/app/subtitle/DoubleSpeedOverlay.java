/*
 * Shows a tip overlay while a long press temporarily switches playback to the long-press speed.
 * startDoubleSpeed saves the player's current speed, applies the long-press speed, fills in the
 * tip text, starts the Lottie animation and may vibrate. stopDoubleSpeed restores the saved speed
 * only while the overlay is active, so calls must come in start-then-stop order for the restore to
 * use the right value. The tip's top margin depends on orientation and is set both when the view
 * is built and on each configuration change.
 */
package app.subtitle;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.VibratorHelper;
import app.player.PlayerController;
import app.player.common.VideoPreferences;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import util.DensityUtil;
import util.ScreenUtils;
import util.ViewUtils;

public class DoubleSpeedOverlay extends BaseOverlay {

    private TextView speedText;
    private LinearLayout rootLayout;
    private LottieAnimationView animationView;
    /**
     * Player speed captured at the start of a long press. stopDoubleSpeed writes it back, so it is
     * only meaningful after startDoubleSpeed has run.
     */
    private float savedSpeed;
    /**
     * Fetched lazily on the first startDoubleSpeed and reused for every later vibration.
     */
    private Vibrator vibrator;

    public DoubleSpeedOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Despite its name, this only gates the vibration. It is true only when the long-press vibrate
     * preference is on and isPlaying2 reports playback.
     */
    private boolean canDoubleSpeed() {
        return VideoPreferences.getInstance().isLongPressVibrate() && PlayerController.getInstance().isPlaying2();
    }

    public void stopDoubleSpeed() {
        // Nothing is restored unless the overlay is active, so a stop without a start leaves the
        // speed untouched.
        if (isActive()) {
            // Restores the speed saved in startDoubleSpeed; calling setSpeed before reset keeps
            // the player and the overlay in step.
            PlayerController.getInstance().setSpeed(savedSpeed, false);
            reset();
            if (animationView != null) animationView.cancelAnimation();
        }
    }

    protected Drawable createTipBackground() {
        // A 20dp radius gives the tip its rounded pill shape; the dp value is converted to pixels
        // for the current density.
        int radius = DensityUtil.dp2px(activity, 20);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE61C1C1C); // Màu xám đen với độ trong suốt
        background.setCornerRadius(radius);
        return background;
    }

    public void startDoubleSpeed() {
        // The speed must be read before applyLongPressSpeed changes it, otherwise stopDoubleSpeed
        // would restore the long-press speed.
        savedSpeed = PlayerController.getInstance().getSpeed();
        PlayerController.getInstance().applyLongPressSpeed();

        // speedText is assigned only in createView, so the view must already exist before the
        // setText below.
        updateLayout();

        // The option value gets an "x" appended and is passed as the format argument of the
        // localized tip string.
        String speedText2 = VideoPreferences.getInstance().getLongPressSpeedOption() + "x";
        speedText.setText(activity.getResources().getString(R.string.long_press_double_speed_tip, speedText2));

        if (vibrator == null) {
            vibrator = VibratorHelper.getVibrator(activity);
        }
        if (animationView != null) animationView.playAnimation();
        vibrate();
    }

    public void vibrate() {
        if (canDoubleSpeed()) {
            // 50 is passed straight to VibratorHelper together with the cached vibrator.
            VibratorHelper.vibrate(50, vibrator);
        }
    }

    @Override
    protected View createView() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.double_speed_overlay_layout, null);
        rootLayout = contentView.findViewById(R.id.root);
        speedText = contentView.findViewById(R.id.tv_speed);
        // The cast requires the root view's parent to be a LinearLayout; any other parent would
        // throw ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        // Portrait gets a 100dp top margin and landscape 48dp. onConfigurationChanged repeats the
        // same pair, so both places must change together.
        if (ScreenUtils.isPortrait(activity)) {
            layoutParams.topMargin = DensityUtil.dp2px(activity, 100);
        } else {
            layoutParams.topMargin = DensityUtil.dp2px(activity, 48);
        }
        rootLayout.setLayoutParams(layoutParams);
        ViewUtils.setBackground(rootLayout, createTipBackground());
        animationView = contentView.findViewById(R.id.lottie);
        return contentView;
    }

    @Override
    protected Drawable createBackground() {
        // The 4dp radius has no visible effect because the fill is transparent.
        int radius = DensityUtil.dp2px(activity, 4);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);
        background.setCornerRadius(radius);
        return background;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // rootLayout is null until createView has run, so a rotation before the first show is
        // ignored.
        if (rootLayout != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
            // Uses the new configuration's orientation rather than ScreenUtils, because the
            // resources may not reflect the rotation yet at this point.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.topMargin = DensityUtil.dp2px(activity, 100);
            } else {
                layoutParams.topMargin = DensityUtil.dp2px(activity, 48);
            }
            rootLayout.setLayoutParams(layoutParams);
        }
        super.onConfigurationChanged(newConfig);
    }

}
