/*
 * Shows a short-lived volume tip made of an icon, a text label and a thin bar, and applies the
 * volume, including a boost range above the device maximum up to twice it. adjustVolume folds the
 * current boost into one value, steps it, clamps it to 0..2×max and passes it to showVolume.
 * showVolume updates the text, bar, bar style and icon, then applies the volume and boost through
 * applyVolume. Above the maximum, the device volume stays at max and the excess becomes a boost
 * fraction. Each call schedules a dismissal 700 ms later.
 */
package app.subtitle;

import androidx.core.math.MathUtils;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.PlaybackManager;
import app.player.PlayerController;

import util.ColorUtil;

import audio.AudioBoostController;

import com.prisario.mediaplayer.view.commen.SeekBarNoThumb;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import app.theme.ThemeManager;

import util.DensityUtil;
import util.ScreenUtils;

public class VolumeTipPanel extends BaseOverlay {
    private ImageView iconView;
    private TextView textView;
    private SeekBarNoThumb progressBar;
    private LinearLayout seekParent;
    /**
     * Read once when the class loads, so later changes to the device maximum are not seen here.
     */
    private static final int maxVolume = PlaybackManager.getInstance().getMaxVolume();
    /**
     * One of 15 display steps: a max of 15 gives a step of 1 and a max of 150 gives 10. A max
     * below 15 gives 0, which adjustVolume raises to 1.
     */
    private int step = maxVolume / 15;

    private Runnable hideRunnable = new Runnable() {
        public void run() {
            onDismiss();
        }
    };


    public VolumeTipPanel(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    @Override
    protected int getHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getWidth() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Callers pass the raw volume, not a percentage, so the muted icon appears only at exactly 0.
     */
    protected int getIconRes(float volumePercent, boolean isBoost) {
        if (isBoost) {
            return R.drawable.video_ic_player_volume_dialog_3;
        }
        return volumePercent > 0 ? R.drawable.video_ic_player_volume_dialog_2 : R.drawable.video_ic_player_volume_dialog_1;
    }

    private void updateIcon(int volume) {
        int iconRes = getIconRes(volume, volume > maxVolume);
        // A resource id of 0 hides the icon instead of setting it.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    protected Drawable createProgressDrawable() {
        int cornerRadius = DensityUtil.dp2px(activity, 5.0f);
        return ColorUtil.createProgressDrawable(0x80FFFFFF, ThemeManager.getInstance().getCurrentTheme().getAccentColor(), cornerRadius);
    }

    /**
     * Rebuilt on each show; the boost style pairs the accent colour with 0xFFFF5B39.
     */
    private void updateProgressStyle(boolean isBoost) {
        int cornerRadius = DensityUtil.dp2px(activity, 5.0f);
        Drawable normalDrawable =ColorUtil.createProgressDrawable(0x80FFFFFF, ThemeManager.getInstance().getCurrentTheme().getAccentColor(), cornerRadius);
        Drawable boostDrawable =ColorUtil.createProgressDrawable(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 0xFFFF5B39, cornerRadius);
        progressBar.setProgressDrawable(isBoost ? boostDrawable : normalDrawable);
    }

    /**
     * For example, with max 15 and volume 21, the device volume is set to 15 and the boost to (21
     * - 15) / 15 = 0.4, enabled. At or below the max, the boost is reset to 0 and disabled.
     */
    private void applyVolume(int volume) {
        if (volume > maxVolume) {
            PlaybackManager.getInstance().setVolume(maxVolume);
            float boost = (volume - maxVolume) / (float) maxVolume;
            AudioBoostController.getInstance().setVolumeBoost(boost, true);
            AudioBoostController.getInstance().setVolumeBoostEnabled(true, true);
        } else {
            PlaybackManager.getInstance().setVolume(volume);
            AudioBoostController.getInstance().setVolumeBoost(0f, true);
            AudioBoostController.getInstance().setVolumeBoostEnabled(false, true);
        }
    }

    public void adjustVolume(boolean increase) {
        onShow();
        PlayerController.getInstance().restoreVolume(increase);
        if (step < 1) {
            step = 1;
        }
        if (hideRunnable != null) {
            // Cancelling the pending hide keeps the tip on screen through repeated presses.
            progressBar.removeCallbacks(hideRunnable);
        }

        int currentVolume = PlaybackManager.getInstance().getVolume();
        float boost = AudioBoostController.getInstance().getVolumeBoost();
        // at maximum volume the current boost level counts on top of it
        if (currentVolume == maxVolume) {
            currentVolume += (boost * maxVolume);
        }
        // With max 15, step 1 and a boost of 0.4, a device volume of 15 becomes 21, and one step
        // up gives 22. The clamp keeps every result within 0..30.
        showVolume(MathUtils.clamp(increase ?  currentVolume + step : currentVolume - step, 0, maxVolume * 2));
    }


    public void showVolume(int volume) {
        if (volume > maxVolume) {
            // With max 15, step 1 and volume 21, the text reads the boost label, then 15, then "
            // +6".
            String boostText = activity.getString(R.string.cl_volume_boost) + ": " + (maxVolume / step) + "  +" + ((volume - maxVolume) / step);
            SpannableStringBuilder builder = new SpannableStringBuilder(boostText);
            // Colours the last four characters, for example "  +6" or " +10".
            builder.setSpan(new ForegroundColorSpan(0xFFFF5B39), boostText.length() - 4, boostText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
            // The bar keeps its max of maxVolume from initProgress, so in boost mode it shows only
            // the excess on the same scale.
            progressBar.setProgress(volume - maxVolume);
            updateProgressStyle(true);
        } else {
            String volumeText = activity.getString(R.string.cl_volume) + ": " + (volume / step);
            textView.setText(volumeText);
            progressBar.setProgress(volume);
            updateProgressStyle(false);
            PlaybackManager.getInstance().setVolume(volume);
        }

        updateIcon(volume);

        applyVolume(volume);
        // Each call posts a fresh hide 700 ms later; adjustVolume removes the previous one before
        // calling this.
        progressBar.postDelayed(hideRunnable, 700);
    }


    @Override
    protected void initProgress() {
        super.initProgress();
        // The bar range covers the normal volume range 0..maxVolume.
        progressBar.setMax(maxVolume);
        progressBar.setProgress(PlaybackManager.getInstance().getVolume());
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected View createView() {
        View view   = this.activity.getLayoutInflater().inflate(R.layout.layout_video_player_volume_tip, null);
        iconView = (ImageView) view.findViewById(R.id.video_play_tip_image);
        textView = (TextView) view.findViewById(R.id.video_play_tip_text);
        progressBar = (SeekBarNoThumb) view.findViewById(R.id.video_play_tip_progress);

        progressBar.setProgressDrawable(createProgressDrawable());

        seekParent= view.findViewById(R.id.layout_seek_parent);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) seekParent.getLayoutParams();
        // Landscape is judged by comparing width and height here, while onConfigurationChanged
        // uses the new configuration's orientation.
        if (ScreenUtils.getScreenWidth(activity) > ScreenUtils.getScreenHeight(activity)) {
            layoutParams.leftMargin = DensityUtil.dp2px(activity, 36);
        } else {
            layoutParams.leftMargin = DensityUtil.dp2px(activity, 12);

        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (seekParent != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) seekParent.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = DensityUtil.dp2px(activity, 36);
            } else {
                layoutParams.leftMargin = DensityUtil.dp2px(activity, 12);
            }
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }
}
