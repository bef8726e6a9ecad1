/*
 * Pager adapter that shows a preview card for each DayTheme in the list given to setThemes. A
 * page's preview image comes from the theme's preview object, which is shown as a drawable, a
 * colour integer, or an image loaded from its string form. Two text images are tinted with the
 * theme's item text colour and accent colour. applyColors passes every live page view to a
 * ColorApplier.
 */
package ui.theme;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.viewpager.ViewPagerAdapter;
import com.mine.videoplayer.R;

import artwork.ArtworkUtil;
import util.ListUtil;
import image.ImageLoader;
import app.theme.DayTheme;
import colorize.ColorApplier;

import java.util.List;

public class ThemeSelectAdapter extends ViewPagerAdapter {
    private final LayoutInflater inflater;
    private List themes;

    public ThemeSelectAdapter(BaseActivity activity) {
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return ListUtil.size(themes);
    }

    @Override
    public boolean isViewFromObject(ViewPagerHolder viewPagerHolder) {
        // Compares by reference, so a page stays current only while the list holds the same theme
        // object at its position.
        return themes.get(viewPagerHolder.getPosition()) == ((ThemeSelectHolder) viewPagerHolder).theme;
    }

    @Override
    public void bindHolder(ViewPagerHolder viewPagerHolder) {
        ((ThemeSelectHolder) viewPagerHolder).bindTheme((DayTheme) themes.get(viewPagerHolder.getPosition()));
    }

    @Override
    public ViewPagerHolder createHolder(int viewType) {
        // Inflated with no parent, so the layout params on the XML root are not applied.
        View view = inflater.inflate(R.layout.activity_theme_select_item, null, false);
        return new ThemeSelectHolder(view);
    }

    public List getThemes() {
        return themes;
    }

    @SuppressWarnings("unchecked")
    public void applyColors(ColorApplier applier) {
        for (ViewPagerHolder holder : (List<ViewPagerHolder>) getHolders()) {
            applier.apply(holder.pageView);
        }
    }

    public void setThemes(List themes) {
        // Stores the list as given and then calls refresh.
        this.themes = themes;
        refresh();
    }

    private static class ThemeSelectHolder extends ViewPagerAdapter.ViewPagerHolder {
        private final ImageView previewImage;
        private final View overlayView;
        private final ImageView normalTextImage;
        private final ImageView themeTextImage;
        private DayTheme theme;
        public ThemeSelectHolder(View view) {
            super(view);
            previewImage = view.findViewById(R.id.item_skin_image);
            overlayView = view.findViewById(R.id.item_skin_overlay);
            normalTextImage = view.findViewById(R.id.item_skin_text_normal);
            themeTextImage = view.findViewById(R.id.item_skin_text_theme);
        }
        public void bindTheme(DayTheme theme) {
            this.theme = theme;
            if (theme != null) {
                // Requests the preview with argument 2; the type of the result decides how it is
                // shown.
                Object preview = theme.getPreview(2);
                if (preview instanceof Drawable) {
                    ArtworkUtil.setDrawable(previewImage, (Drawable) preview);
                } else if (preview instanceof Integer) {
                    ArtworkUtil.setColor(previewImage, (Integer) preview);
                } else {
                    ImageLoader.loadImage(previewImage, preview.toString(), 2131230925);
                }
                // The overlay is hidden for high-contrast themes and shown for all others.
                overlayView.setVisibility(theme.isHighContrast() ? View.GONE : View.VISIBLE);
                // LightingColorFilter multiplies each pixel's RGB channels by the theme colour;
                // the add argument of 1 changes almost nothing.
                normalTextImage.setColorFilter(new LightingColorFilter(theme.getItemTextColor(), 1));
                themeTextImage.setColorFilter(new LightingColorFilter(theme.getAccentColor(), 1));
            }
        }

    }
}
