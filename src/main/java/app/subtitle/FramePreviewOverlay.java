/*
 * Shows a preview of the video frame at a seek position, with the target time and its signed
 * offset from the point where seeking began, placed above the seek bar. onPrepare stores the
 * player position as basePosition, and updateProgress measures the offset from it; dismiss sets it
 * back to 0 and restores the loading image. attachView adds the view to the thumb parent that the
 * VideoOverlayView supplies. updateProgress and setFrameBitmap do nothing until that view has a
 * parent. updatePosition follows the touch x along the seek bar, keeps the thumbnail inside the
 * screen, and shifts the indicator at the edges.
 */
package app.subtitle;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.player.PlayerController;
import app.player.common.TimeFormatter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;
import com.mine.videoplayer.R;

import util.DensityUtil;
import util.ScreenUtils;

public class FramePreviewOverlay extends BaseOverlay {

    private ImageView frameImage;
    private TextView timeText;
    private ProgressBar progressBar;
    private VideoOverlayView overlaySeekView;
    /**
     * Player position taken in onPrepare, used as the zero point for the +/- offset text in
     * updateProgress.
     */
    private int basePosition;
    private View contentView;
    private LinearLayout thumbLayout;
    private RelativeLayout thumbRelativeLayout;
    private AppCompatImageView indicatorImage;

    public FramePreviewOverlay(VideoPlayActivity activity, VideoOverlayView overlaySeekView) {
        super(activity);
        this.overlaySeekView = overlaySeekView;
    }

    /**
     * The view fields stay null until createView runs, so both translation setters ignore calls
     * made before that.
     */
    private void setThumbTranslationX(float x) {
        if (thumbRelativeLayout != null) {
            thumbRelativeLayout.setTranslationX(x);
        }
    }

    private void setIndicatorTranslationX(float x) {
        if (indicatorImage != null) {
            indicatorImage.setTranslationX(x);
        }
    }

    public void resetTranslation() {
        setIndicatorTranslationX(0.0F);
        setThumbTranslationX(0.0F);
    }

    @Override
    protected int getWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    @Override
    protected View createView() {
        contentView = activity.getLayoutInflater().inflate(R.layout.video_frame_pop, null);
        frameImage = (ImageView) contentView.findViewById(R.id.video_frame_image);
        timeText = (TextView) contentView.findViewById(R.id.video_frame_text);
        progressBar = (ProgressBar) contentView.findViewById(R.id.video_frame_progress);
        thumbLayout = (LinearLayout) contentView.findViewById(R.id.ll_thumb);
        thumbRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_thumb);
        indicatorImage = (AppCompatImageView) contentView.findViewById(R.id.indicatie);
        // Multiplies the indicator's color channels by black_90 to darken it.
        indicatorImage.setColorFilter(new LightingColorFilter(activity.getResources().getColor(R.color.black_90), 1));
        return contentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        basePosition = 0;
        if (frameImage != null) {
            // Puts the loading placeholder back so the next preview does not show the previous
            // frame.
            frameImage.setImageResource(R.drawable.player_frame_loading);
        }
    }

    @Override
    protected void attachView() {
        ViewGroup viewGroup = overlaySeekView.getThumbViewParent();
        // Using the current child count as the index appends the view after all existing children,
        // so it draws on top of them.
        viewGroup.addView(overlayView, viewGroup.getChildCount());
    }

    public void updateProgress(MediaItem mediaItem, int progress) {
        // Returns when the view was never created or is detached, which also protects the
        // progressBar and timeText fields.
        if (overlayView == null || overlayView.getParent() == null) {
            return;
        }
        progressBar.setMax(mediaItem.getDuration());
        progressBar.setProgress(progress);
        StringBuffer text = new StringBuffer();
        text.append(TimeFormatter.formatDuration(progress));
        text.append("[");
        // Example: basePosition 60000, progress 45000 gives the formatted 45000, then "[-", then
        // the formatted 15000 and "]".
        if (progress >= basePosition) {
            text.append("+");
            progress = progress - basePosition;
        } else {
            text.append("-");
            progress = basePosition - progress;
        }
        text.append(TimeFormatter.formatDuration(progress)).append("]");
        timeText.setText(text.toString());
    }

    public void setFrameBitmap(Bitmap bitmap) {
        if (bitmap == null || overlayView == null || overlayView.getParent() == null) {
            return;
        }
        frameImage.setImageBitmap(bitmap);
    }

    /**
     * Treats the thumbnail as 180dp wide. Example with 180dp = 540px and a 1080px screen: rawX 130
     * leaves the thumb at 0 and moves the indicator to -140; rawX 500 puts the thumb at 230 and
     * the indicator at 0; rawX 1000 pins the thumb at 540 and moves the indicator to 190.
     */
    public void updatePosition(float x) {
        View parentView = overlaySeekView.getSeekBar();
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        // x is relative to the seek bar, so adding its left edge turns it into a position in the
        // parent.
        float rawX = parentView.getLeft() + x;
        float transX = rawX - (DensityUtil.dp2px(activity, 180.0F) / 2F);
        if (rawX < (DensityUtil.dp2px(activity, 180.0F) / 2F)) {
            setThumbTranslationX(0.0F);
        } else if ((DensityUtil.dp2px(activity, 180.0F) / 2F + rawX) > screenWidth) {
            setThumbTranslationX(screenWidth - DensityUtil.dp2px(activity, 180.0F));
            transX -= (screenWidth - DensityUtil.dp2px(activity, 180.0F));
        } else {
            setThumbTranslationX(transX);
            setIndicatorTranslationX(0.0F);
            return;
        }
        setIndicatorTranslationX(transX);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        basePosition = PlayerController.getInstance().getPosition();
    }
}
