/*
 * Slides the four edge control groups of a VideoOverlayView in and out. Each edge's show and hide
 * animations are loaded from resources on first use and cached. The show calls do nothing while
 * the overlay lock is on. Under lock, hideAll skips the animation and hides the controls at once.
 * The bottom hide animation is the only one with this class as listener, so the end of the bottom
 * slide-out calls overlayView.hideControls(false) for the whole group. cancelAnimations stops only
 * the hide animations, while clearAnimations detaches whatever animation each edge view holds.
 */
package app.subtitle;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prisario.music.model.video.VideoOverlayView;
import com.mine.videoplayer.R;

public class ViewGroupAnimator implements Animation.AnimationListener {
    private VideoOverlayView overlayView;
    private Animation leftHideAnim;
    private Animation leftShowAnim;
    private Animation topHideAnim;
    private Animation topShowAnim;
    private Animation rightHideAnim;
    private Animation rightShowAnim;
    private Animation bottomHideAnim;
    private Animation bottomShowAnim;

    public ViewGroupAnimator(VideoOverlayView overlayView) {
        this.overlayView = overlayView;
    }

    /**
     * Only the hide animations are cancelled; a show animation that is running is left alone.
     */
    public void cancelAnimations() {
        if (this.leftHideAnim != null) {
            this.leftHideAnim.cancel();
        }
        if (this.topHideAnim != null) {
            this.topHideAnim.cancel();
        }
        if (this.rightHideAnim != null) {
            this.rightHideAnim.cancel();
        }
        if (this.bottomHideAnim != null) {
            this.bottomHideAnim.cancel();
        }
    }

    public void clearAnimations() {
        this.overlayView.getLeftView().clearAnimation();
        this.overlayView.getTopView().clearAnimation();
        this.overlayView.getRightView().clearAnimation();
        this.overlayView.getBottomView().clearAnimation();
    }

    /**
     * Animates only the bottom group, reusing the same cached animation as showAll.
     */
    public void showBottom() {
        if (this.overlayView.isLockEnabled()) {
            return;
        }
        if (this.bottomShowAnim == null) {
            this.bottomShowAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_bottom_show);
        }
        this.overlayView.getBottomView().startAnimation(this.bottomShowAnim);
    }

    /**
     * Unlike showBottom, this is not gated by the lock. When the slide-out finishes, the listener
     * calls hideControls(false).
     */
    public void hideBottom() {
        if (this.bottomHideAnim == null) {
            // The listener is attached only when the animation is first loaded; hideAll does the
            // same, so whichever method loads it first wires it.
            this.bottomHideAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_bottom_hide);
            this.bottomHideAnim.setAnimationListener(this);
        }
        this.overlayView.getBottomView().startAnimation(this.bottomHideAnim);
    }

    public void showAll() {
        if (this.overlayView.isLockEnabled()) {
            return;
        }
        if (this.leftShowAnim == null) {
            this.leftShowAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_left_show);
        }
        this.overlayView.getLeftView().startAnimation(this.leftShowAnim);
        if (this.topShowAnim == null) {
            this.topShowAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_top_show);
        }
        this.overlayView.getTopView().startAnimation(this.topShowAnim);
        if (this.rightShowAnim == null) {
            this.rightShowAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_right_show);
        }
        this.overlayView.getRightView().startAnimation(this.rightShowAnim);
        if (this.bottomShowAnim == null) {
            this.bottomShowAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_bottom_show);
        }
        this.overlayView.getBottomView().startAnimation(this.bottomShowAnim);
    }

    public void hideAll() {
        if (this.overlayView.isLockEnabled()) {
            // Under lock, the end handler is called directly with null, since onAnimationEnd
            // ignores its argument.
            onAnimationEnd(null);
            return;
        }
        if (this.leftHideAnim == null) {
            this.leftHideAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_left_hide);
        }
        this.overlayView.getLeftView().startAnimation(this.leftHideAnim);
        if (this.topHideAnim == null) {
            this.topHideAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_top_hide);
        }
        this.overlayView.getTopView().startAnimation(this.topHideAnim);
        if (this.rightHideAnim == null) {
            this.rightHideAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_right_hide);
        }
        this.overlayView.getRightView().startAnimation(this.rightHideAnim);
        // The bottom animation is started last, and its end is what triggers hiding the controls.
        if (this.bottomHideAnim == null) {
            this.bottomHideAnim = AnimationUtils.loadAnimation(this.overlayView.getContext(), R.anim.group_bottom_hide);
            this.bottomHideAnim.setAnimationListener(this);
        }
        this.overlayView.getBottomView().startAnimation(this.bottomHideAnim);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.overlayView.hideControls(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
