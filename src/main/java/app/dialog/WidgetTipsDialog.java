/*
 * Presents a short pager of four illustrated steps for adding a home-screen widget, with dot
 * indicators, a caption and left/right arrows. onPageSelected is the single place that syncs the
 * dots, the caption and the arrow enabled states with the current page. Both swipes and arrow
 * clicks go through it, and onCreateView calls it once for page 0. The root square layout's aspect
 * ratio is set when the view is built and again on every configuration change.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.theme.Theme;
import app.theme.ThemeManager;
import dialog.DialogUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ScreenUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareRatio;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetTipsDialog extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager pager;
    private LinearLayout indicator;
    private TextView tipsText;
    private List tips;
    private SquareFrameLayout squareLayout;

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("dialogArrow".equals(tag)) {
            // Arrows tagged "dialogArrow" are tinted with a state list built from the theme's
            // extra item text color and its primary color, so enabled and disabled arrows can
            // differ.
            ColorStateList color2 = ColorUtil2.createColorStateList(theme.getItemTextExtraColor(), theme.getPrimaryColor());
            ImageViewCompat.setImageTintList((ImageView) view, color2);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Moves one page left or right, ignoring clicks that would leave the range. On the last
        // page (index 3 of 4 tips), the right arrow gives 4, which is not below tips.size(), so
        // nothing happens.
        int position;
        switch (v.getId()) {
            case R.id.dialog_widget_left:
                position = pager.getCurrentItem() - 1;
                if (position < 0) {
                    return;
                }
                break;
            case R.id.dialog_widget_right:
                position = pager.getCurrentItem() + 1;
                if (position >= tips.size()) {
                    return;
                }
                break;
            default:
                return;
        }
        pager.setCurrentItem(position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape and portrait use different ratios, so the layout is recomputed whenever the
        // orientation may have changed.
        updateSquareRatio(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        squareLayout = (SquareFrameLayout) view;
        // The ratio is applied from the activity's current configuration right after squareLayout
        // is assigned. updateSquareRatio does nothing until that field is set.
        updateSquareRatio(((BaseActivity) activity).getResources().getConfiguration());
        tipsText = view.findViewById(R.id.tips);
        leftArrow = view.findViewById(R.id.dialog_widget_left);
        leftArrow.setOnClickListener(this);
        rightArrow = view.findViewById(R.id.dialog_widget_right);
        rightArrow.setOnClickListener(this);
        pager = view.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        WidgetPagerAdapter adapter = new WidgetPagerAdapter();
        // The adapter is attached while empty. setItems below copies the tips into it and notifies
        // the pager.
        pager.setAdapter(adapter);

        tips = new ArrayList();
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_1,
                R.drawable.widget_tips_01));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_2,
                R.drawable.widget_tips_02));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_3,
                R.drawable.widget_tips_03));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_4,
                R.drawable.widget_tips_04));
        adapter.setItems(tips);

        indicator = view.findViewById(R.id.dialog_widget_indicator);

        // Each tip gets one 6 dp dot, with a 10 dp gap before every dot except the first. The dots
        // are added in tip order, so child index i matches page i.
        int dimension = DensityUtil.dp2px(activity, 6.0f);
        int leftMargin = DensityUtil.dp2px(activity, 10.0f);
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(activity);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            ImageViewCompat.setImageTintList(imageView,
                    ColorUtil2.createColorStateList(ThemeManager.getInstance().getCurrentTheme().getItemTextExtraColor(), ThemeManager.getInstance().getCurrentTheme().getPrimaryColor()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
            if (i > 0) {
                layoutParams.leftMargin = leftMargin;
            }
            indicator.addView(imageView, layoutParams);
        }
        // Runs the page-selection logic once so the dots, caption and arrows match the first page
        // before any swipe.
        onPageSelected(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        // DialogUtil.dismiss is called with the activity before the base class tears the view
        // down.
        DialogUtil.dismiss(activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot at the current index is selected. The arrows are disabled at the ends, so
        // the left arrow is off on page 0 and the right arrow is off on the last page.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setSelected(i == position);
        }
        WidgetTip tip = (WidgetTip) tips.get(position);
        tipsText.setText(tip.textRes);
        leftArrow.setEnabled(position > 0);
        rightArrow.setEnabled(position < tips.size() - 1);
    }

    private void updateSquareRatio(Configuration configuration) {
        // Guarded because a configuration change can arrive before onCreateView has set
        // squareLayout. Landscape uses 0.5625 and portrait 1.56.
        if (squareLayout != null) {
            SquareRatio.Ratio ratio = SquareRatio.create(0,
                    ScreenUtils.isLandscape(configuration) ? 0.5625f : 1.56f);
            squareLayout.setSquare(ratio);
        }
    }

    private class WidgetPagerAdapter extends PagerAdapter {
        /**
         * Keeps its own copy of the tip list, which setItems replaces as a whole.
         */
        private final List items = new ArrayList();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WidgetTip item = (WidgetTip) items.get(position);
            View view = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ((ImageView) view).setImageResource(item.imageRes);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setItems(List list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a caption resource, shown in tipsText by onPageSelected, with an image resource, shown
     * on the page. The constructor takes the text first.
     */
    private class WidgetTip {
        private int imageRes;
        private int textRes;

        public WidgetTip(int textRes, int imageRes) {
            this.textRes = textRes;
            this.imageRes = imageRes;
        }
    }
}
