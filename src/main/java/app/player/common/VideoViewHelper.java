/*
 * Sizes, positions and zooms the TextureView that shows video in VideoPlayActivity. It also builds
 * a seek bar drawable, flips bitmaps, and applies orientation and system UI choices. Zoom state is
 * static and shared: scale holds the last zoom, matrix the accumulated zoom transform, pivotX and
 * pivotY the focus set by setPivot, and orientation the mode used by updateVideoTransform. At or
 * below 1x, scaleVideoView shrinks the layout and resets the matrix. Above 1x it keeps the base
 * layout size and posts the extra zoom into the matrix. updateVideoTransform then clamps the
 * translation or snaps back near 1x. Every size comes from getVideoSize, and a zero dimension is
 * replaced by NavigationBarUtils.getFallbackSize.
 */
package app.player.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.PlayerController;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import util.ScreenUtils;

public abstract class VideoViewHelper {

    /**
     * Set to the layout height whenever scaleVideoView runs at exactly 1.0.
     */
    public static float baseHeight;
    /**
     * Screen coordinates of the zoom focus. They are used only when they fall inside the texture
     * view's visible rectangle.
     */
    private static float pivotX;
    private static float pivotY;
    /**
     * Last zoom passed to scaleVideoView. At or below 1 it scales the layout size; above 1 it is
     * carried by matrix.
     */
    public static float scale = 1.0f;
    /**
     * Mode passed to getVideoSize from updateVideoTransform. The initial -1 falls to
     * getVideoSize's default branch.
     */
    public static int orientation = -1;
    /**
     * A single transform shared by every call, mutated in place by postScale and reset rather than
     * recreated.
     */
    public static Matrix matrix = new Matrix();

    /**
     * Creates a layered progress drawable with rounded background, progress and secondary progress tracks
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor,
                                                  int secondaryProgressColor, int height) {
        // Background track (empty portion)
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{backgroundColor, backgroundColor});
        // A corner radius equal to the full height rounds the track ends into a pill shape at any
        // width.
        background.setCornerRadius(height);

        // Secondary progress
        GradientDrawable secondaryProgress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{secondaryProgressColor, secondaryProgressColor});
        secondaryProgress.setCornerRadius(height);
        // ClipDrawable shows a share of its width in proportion to its level (0 to 10000), which a
        // progress bar sets on the layer found by id.
        ClipDrawable secondaryClip = new ClipDrawable(secondaryProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Primary progress
        GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{progressColor, progressColor});
        progress.setCornerRadius(height);
        ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Layer order: background -> secondary progress -> progress (bottom to top)
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, secondaryClip, clipDrawable});
        // These standard ids are how ProgressBar and SeekBar locate the background, secondary and
        // primary layers.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        return layerDrawable;
    }

    /**
     * createBitmap applies the mirror matrix and shifts the result back to the origin, so the
     * output keeps the input's width and height.
     */
    public static Bitmap flipBitmapHorizontally(Bitmap inputBitmap) {
        // Create a Matrix for the transformation
        Matrix matrix = new Matrix();
        // Apply a horizontal flip (mirror effect)
        matrix.postScale(-1, 1);

        // Create the flipped bitmap
        return Bitmap.createBitmap(inputBitmap,
                /* x= */ 0,
                /* y= */ 0,
                /* width= */ inputBitmap.getWidth(),
                /* height= */ inputBitmap.getHeight(),
                matrix,
                /* filter= */ true);
    }

    /**
     * Modes 1 to 7 map to their NavigationBarUtils helpers and any other value uses the default
     * size. Mode 1 ignores the video dimensions and mode 2 takes them raw.
     */
    public static float[] getVideoSize(VideoPlayActivity videoPlayActivity, int mode) {
        float[] emptySize = {0.0f, 0.0f};
        int videoWidth = PlayerController.getInstance().getVideoWidth();
        int videoHeight = PlayerController.getInstance().getVideoHeight();
        // Both values must be nonzero because videoHeight is the divisor. Callers treat a returned
        // {0, 0} as the cue to use NavigationBarUtils.getFallbackSize.
        if (!(videoHeight == 0 || videoWidth == 0)) {
            // Width over height, e.g. a 1920x1080 video gives about 1.78.
            float ratio = ((float) videoWidth) / ((float) videoHeight);
            switch (mode) {
                case 1:
                    return NavigationBarUtils.getSizeForMode1(videoPlayActivity);
                case 2:
                    return NavigationBarUtils.getSizeForMode2(videoPlayActivity, videoWidth, videoHeight);
                case 3:
                    return NavigationBarUtils.getSizeForMode3(videoPlayActivity, ratio);
                case 4:
                    return NavigationBarUtils.getSizeForMode4(videoPlayActivity, ratio);
                case 5:
                    return NavigationBarUtils.getSizeForMode5(videoPlayActivity, ratio);
                case 6:
                    return NavigationBarUtils.getSizeForMode6(videoPlayActivity, ratio);
                case 7:
                    return NavigationBarUtils.getSizeForMode7(videoPlayActivity, ratio);
                default:
                    return NavigationBarUtils.getDefaultModeSize(videoPlayActivity, ratio);
            }
        }
        return emptySize;
    }

    public static void updateVideoTransform(VideoPlayActivity videoPlayActivity, TextureView textureView) {
        int screenWidth = ScreenUtils.getScreenWidth(videoPlayActivity);
        int screenHeight = ScreenUtils.getScreenHeight(videoPlayActivity, false);
        boolean landscape = ScreenUtils.isLandscape(videoPlayActivity);
        // Uses the stored orientation field, not a mode from the caller.
        float[] videoSize = getVideoSize(videoPlayActivity, orientation);
        int width = videoSize[0] == 0.0f ? NavigationBarUtils.getFallbackSize(videoPlayActivity)[0] : (int) videoSize[0];
        int height = videoSize[1] == 0.0f ? NavigationBarUtils.getFallbackSize(videoPlayActivity)[1] : (int) videoSize[1];
        if (textureView != null) {
            float widthF = (float) width;
            float scaledWidth = scale * widthF;
            float heightF = (float) height;
            float scaledHeight = scale * heightF;
            // All four points mapped are (0,0), so each lands on the matrix translation. Index 2
            // holds its x and index 5 its y. A 2x zoom around (100, 50) maps the origin to (-100,
            // -50).
            float[] points = new float[9];
            matrix.mapPoints(points);
            float matrixX = points[2];
            // The zoomed content's left edge is the view translation plus where the matrix moved
            // the origin, and right is left plus the zoomed width.
            float left = textureView.getTranslationX() + matrixX;
            float right = left + scaledWidth;
            float matrixY = points[5];
            float top = textureView.getTranslationY() + matrixY;
            float bottom = top + scaledHeight;
            // Clamping runs only beyond 1.1x. Anything closer to 1x snaps back to an identity
            // transform.
            if (scale - 1.0f > 0.1) {
                // Keep the zoomed video within the screen bounds
                if (landscape) {
                    float screenHeightF = (float) screenHeight;
                    // Half the gap between the screen height and the base width, e.g. 2000 and
                    // 1600 give an offset of 200.
                    float offset = (screenHeightF - widthF) / 2.0f;
                    if (left + offset < (-scaledWidth) / 2.0f) {
                        // Sets the translation so that left plus offset becomes exactly 0.
                        textureView.setTranslationX((-points[2]) - offset);
                    } else if (right + offset > screenHeightF + (scaledWidth / 2.0f)) {
                        // Shifts by the overshoot so that right plus offset ends exactly at the
                        // screen height.
                        textureView.setTranslationX(textureView.getTranslationX() + (screenHeightF - offset - right));
                    }
                    if (top > 0.0f) {
                        // The landscape vertical checks use the screen width as the limit. Top is
                        // pinned to 0, or bottom is pinned to the screen width.
                        textureView.setTranslationY(-points[5]);
                    } else if (bottom < ((float) screenWidth)) {
                        textureView.setTranslationY(textureView.getTranslationY() + (((float) screenWidth) - bottom));
                    }
                } else {
                    if (left > 0.0f) {
                        // Pins the left edge to 0. The other branch places the right edge exactly
                        // at the screen width by shifting left by the excess width.
                        textureView.setTranslationX(-points[2]);
                    } else if (right < ((float) screenWidth)) {
                        textureView.setTranslationX((-matrixX) - (scaledWidth - ((float) screenWidth)));
                    }
                    // Half the gap between the screen height and the base height, e.g. 2000 and
                    // 1000 give 500. The video is pushed back by half its zoomed height once it
                    // moves past that margin.
                    float margin = Math.abs(((float) screenHeight) - heightF) / 2.0f;
                    if (top >= ((float) screenHeight) - margin) {
                        textureView.setTranslationY(textureView.getTranslationY() - (scaledHeight / 2.0f));
                    } else if (bottom <= (-margin)) {
                        textureView.setTranslationY(textureView.getTranslationY() + (scaledHeight / 2.0f));
                    }
                }
            } else {
                matrix.reset();
                // When the activity's isKeepAspectRatio is true, the view is also mirrored through
                // setVideoFlipped.
                if (videoPlayActivity.isKeepAspectRatio()) {
                    setVideoFlipped(textureView, true);
                }
                textureView.setTranslationX(0.0f);
                textureView.setTranslationY(0.0f);
                textureView.setTransform(matrix);
            }
            // When playback is not running, the view is invalidated so the changed transform is
            // drawn.
            if (!PlayerController.getInstance().isPlaying2()) {
                textureView.postInvalidate();
            }
        }
    }

    public static void setVideoFlipped(TextureView textureView, boolean isKeepAspectRatio) {
        if (textureView != null) {
            // A 180-degree turn about the Y axis mirrors the video left to right, and 0 restores
            // it.
            textureView.setRotationY(isKeepAspectRatio ? 180.0f : 0.0f);
        }
    }

    /**
     * Fullscreen, hidden navigation and sticky immersive are switched together in the same
     * direction.
     */
    public static void setFullscreenUi(Activity activity, boolean fullscreen) {
        SystemUiUtils.setFullscreen(activity, fullscreen);
        SystemUiUtils.setHideNavigation(activity, fullscreen);
        SystemUiUtils.setImmersiveSticky(activity, fullscreen);
    }

    public static void setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
    }

    public static void updateRotateIcon(ImageView imageView) {
        int icon;
        int mode = VideoPreferences.getInstance().getScreenOrientation();
        // Preference 1 shows the portrait icon, 2 the landscape icon, and any other value the
        // rotate icon, matching toggleOrientation.
        if (mode == 1) {
            icon = R.drawable.video_ic_player_screen_portrait;
        } else if (mode != 2) {
            icon = R.drawable.video_ic_player_screen_rotate;
        } else {
            icon = R.drawable.video_ic_player_screen_landscape;
        }
        imageView.setImageResource(icon);
    }

    public static void toggleOrientation(VideoPlayActivity videoPlayActivity) {
        int mode = VideoPreferences.getInstance().getScreenOrientation();
        if (mode == 1) {
            // Platform orientation constants: 7 is sensor portrait, 6 sensor landscape and 4 full
            // sensor.
            videoPlayActivity.setRequestedOrientation(7);
        } else if (mode != 2) {
            videoPlayActivity.setRequestedOrientation(4);
        } else {
            videoPlayActivity.setRequestedOrientation(6);
        }
    }

    public static void moveVideoView(VideoPlayActivity videoPlayActivity, TextureView textureView, int translateX, int translateY) {
        if (textureView != null) {
            // Offsets accumulate on the current translation with no bounds check. Clamping happens
            // only when updateVideoTransform runs.
            textureView.setTranslationX(textureView.getTranslationX() + ((float) translateX));
            textureView.setTranslationY(textureView.getTranslationY() + ((float) translateY));
        }
    }

    public static void scaleVideoView(VideoPlayActivity videoPlayActivity, TextureView textureView, View videoContainer, int mode, float scale, boolean isKeepAspectRatio) {
        int width;
        int scaledHeight;
        int scaledWidth;
        if (textureView != null) {
            // The requested mode is passed here, not the stored orientation field.
            float[] videoSize = getVideoSize(videoPlayActivity, mode);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
            if (scale <= 1.0f) {
                matrix.reset();
                VideoViewHelper.scale = scale;
                // A fallback dimension is used as is and is not multiplied by scale.
                if (videoSize[0] == 0.0f) {
                    scaledWidth = NavigationBarUtils.getFallbackSize(videoPlayActivity)[0];
                } else {
                    scaledWidth = (int) (videoSize[0] * scale);
                }
                layoutParams.width = scaledWidth;
                if (videoSize[1] == 0.0f) {
                    scaledHeight = NavigationBarUtils.getFallbackSize(videoPlayActivity)[1];
                } else {
                    scaledHeight = (int) (videoSize[1] * scale);
                }
                layoutParams.height = scaledHeight;
                if (scale == 1.0f) {
                    baseHeight = (float) scaledHeight;
                }
                // The matrix is reset on every call, but it is pushed to the view only when the
                // mode differs from the stored orientation.
                if (orientation != mode) {
                    textureView.setTransform(matrix);
                }
                textureView.setTranslationX(0.0f);
                textureView.setTranslationY(0.0f);
                textureView.setLayoutParams(layoutParams);
                setVideoFlipped(textureView, isKeepAspectRatio);
            } else {
                if (videoSize[0] == 0.0f) {
                    width = NavigationBarUtils.getFallbackSize(videoPlayActivity)[0];
                } else {
                    width = (int) videoSize[0];
                }
                // Above 1x the layout keeps the unscaled size, and the zoom lives entirely in the
                // matrix.
                layoutParams.width = width;
                layoutParams.height = videoSize[1] == 0.0f ? NavigationBarUtils.getFallbackSize(videoPlayActivity)[1] : (int) videoSize[1];
                float touchY = pivotY;
                float touchX = pivotX;
                Rect rect = new Rect();
                textureView.getGlobalVisibleRect(rect);
                int windowWidth = ScreenUtils.getWindowWidth(videoPlayActivity);
                int windowHeight = ScreenUtils.getWindowHeight(videoPlayActivity);
                // Zoom around the pivot when it lies on the video, else around the screen center
                float focusX = (float) (windowWidth / 2 - rect.left);
                float focusY = (float) (windowHeight / 2 - rect.top);
                if (rect.contains((int) touchX, (int) touchY)) {
                    focusX = touchX - ((float) rect.left);
                    focusY = touchY - ((float) rect.top);
                }
                // The matrix already holds the previous zoom, so only the ratio is posted. Going
                // from 1.5 to 2.0 posts about 1.33, giving 2.0 overall. A previous zoom at or below
                // 1x left an identity matrix, so it counts as 1x here.
                float previousScale = Math.max(VideoViewHelper.scale, 1.0f);
                matrix.postScale(scale / previousScale, scale / previousScale, focusX, focusY);
                textureView.setTransform(matrix);
                if (!PlayerController.getInstance().isPlaying2()) {
                    textureView.postInvalidate();
                }
            }
            // Stored on both branches, so the next call computes its ratio from this value.
            VideoViewHelper.scale = scale;
        }
    }

    public static void setGravityTop(View view, boolean isKeepAspectRatio) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // 48 is Gravity.TOP and 80 is Gravity.BOTTOM.
        layoutParams.gravity = isKeepAspectRatio ? 48 : 80;
        view.setLayoutParams(layoutParams);
    }

    public static void setFullscreenUiKeepNav(Activity activity, boolean fullscreen) {
        SystemUiUtils.setFullscreen(activity, fullscreen);
        // Same as setFullscreenUi, except navigation hiding is always cleared so the navigation
        // bar stays visible.
        SystemUiUtils.setHideNavigation(activity, false);
        SystemUiUtils.setImmersiveSticky(activity, fullscreen);
    }

    public static void updateLayoutSize(VideoPlayActivity videoPlayActivity, TextureView textureView, int mode, boolean landscapeBlocked) {
        int width;
        // Resizes the layout only while landscapeBlocked is true. Matrix and translation are left
        // as they are.
        if (landscapeBlocked && textureView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
            float[] videoSize = getVideoSize(videoPlayActivity, mode);
            if (scale <= 1.0f) {
                if (videoSize[0] == 0.0f) {
                    width = NavigationBarUtils.getFallbackSize(videoPlayActivity)[0];
                } else {
                    width = (int) (videoSize[0] * scale);
                }
                layoutParams.width = width;
                layoutParams.height = videoSize[1] == 0.0f ? NavigationBarUtils.getFallbackSize(videoPlayActivity)[1] : (int) (videoSize[1] * scale);
            } else {
                if (videoSize[0] == 0.0f) {
                    width = NavigationBarUtils.getFallbackSize(videoPlayActivity)[0];
                } else {
                    width = (int) videoSize[0];
                }
                layoutParams.width = width;
                layoutParams.height = videoSize[1] == 0.0f ? NavigationBarUtils.getFallbackSize(videoPlayActivity)[1] : (int) videoSize[1];
            }
            textureView.setLayoutParams(layoutParams);
        }
    }
}
