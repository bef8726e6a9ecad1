/*
 * Plays a pop-in scale effect on views through a single shared ScaleAnimation. getInstance lazily
 * builds the one instance with double-checked locking on the volatile field. Its constructor fixes
 * the animation: grow from half size to full size around the view's centre over one second, shaped
 * by ElasticInterpolator. startPulse clears any running animation on the view before starting the
 * shared one, so every call reuses the same animation object.
 */
package app.drawable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

public class ElasticAnimator {

    /**
     * Volatile so that another thread never sees a half-built instance through the unlocked first
     * null check in getInstance.
     */
    private static volatile ElasticAnimator instance;
    private final ScaleAnimation animation;

    private ElasticAnimator() {
        // 以自身中心为轴，从 0.5 倍缩放到原始大小
        this.animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new ElasticInterpolator(0.4f));
        animation.setRepeatMode(Animation.REVERSE);
    }

    public static ElasticAnimator getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (ElasticAnimator.class) {
                if (instance == null) {
                    instance = new ElasticAnimator();
                }
            }
        }
        return instance;
    }

    /** 对指定 View 执行弹性脉冲动画 */
    public void startPulse(View view) {
        // Clearing first makes a view that is already pulsing restart from half size.
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /** 弹性插值器（参数 period 控制振荡周期） */
    public static class ElasticInterpolator implements Interpolator {
        private final float period;

        public ElasticInterpolator(float period) {
            this.period = period;
        }

        @Override
        public float getInterpolation(float t) {
            // A sine wave damped by 2^(-10t) and lifted by 1. With period 0.4 at t=0 it gives 1 +
            // sin(-π/2) = 0, and at t=1 it gives 1 + sin(4.5π)/1024 ≈ 1.001, so the scale
            // overshoots and settles near full size.
            return (float) (Math.pow(2.0, -10.0f * t)
                    * Math.sin((t - period / 4.0f) * (3.141592653589793d * 2.0d) / period)
                    + 1.0d);
        }
    }
}
