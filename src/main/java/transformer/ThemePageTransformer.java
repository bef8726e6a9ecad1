package transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the theme preview pager: side pages shrink to 85% and fade to 60% as they
 * move away from the centre.
 */
public class ThemePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
