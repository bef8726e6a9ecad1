package transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Carousel look of the effect pager: pages beside the centre shrink to 80%, fade to 50% and turn
 * slightly towards the centre.
 */
public class EffectPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.5f;
    private static final float MAX_ROTATION = 15f;

    @Override
    public void transformPage(View page, float position) {
        float clamped = Math.max(-1f, Math.min(1f, position));
        float distance = Math.abs(clamped);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
        page.setPivotX(clamped < 0 ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() / 2f);
        page.setRotationY(-MAX_ROTATION * clamped);
    }
}
