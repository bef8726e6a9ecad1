/*
 * Applies theme colours to views by string tag. Each recognised tag returns true whether or not
 * the view has the expected type, and any other tag returns false so the caller can fall back. The
 * class keeps no state, so the single INSTANCE can be shared. Tab layouts, location views and edit
 * texts are recoloured in place, while recycler views get a divider or grid-spacing decoration
 * that is replaced on each call.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.skin.ThemeColors;
import app.theme.ThemeTagListener;

import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.ViewUtils;

import app.divider.DividerDecoration;
import decoration.GridSpacingDecoration;

public class ViewTagInterpreter implements ThemeTagListener {

    public static final ViewTagInterpreter INSTANCE = new ViewTagInterpreter();

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // The floating-button tag is reported as handled without any change to the view.
        if ("TAG_FLOATING_BUTTON".equals(tag)) {
            boolean isFab = view instanceof CustomFloatingActionButton;
            return true;
        } else if ("TAG_RECYCLER_LOCATION".equals(tag)) {
            if (view instanceof RecyclerLocationView) {
                RecyclerLocationView location = (RecyclerLocationView) view;
                // Multiplies the view's colours by the primary colour, so it takes on the theme
                // hue.
                location.setColorFilter(new LightingColorFilter(theme.getPrimaryColor(), 1));
            }
            return true;
        } else if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                tabLayout.setTabTextColors(theme.getItemTextExtraColor(), theme.getPrimaryColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getPrimaryColor());
                // The TabLayout's first child holds the individual tab views, and each one gets a
                // pressed selector that goes from transparent to the theme background.
                View tabView = tabLayout.getChildAt(0);
                if (tabView instanceof ViewGroup) {
                    ViewGroup tabViewGroup = (ViewGroup) tabView;
                    for (int i = 0; i < tabViewGroup.getChildCount(); i++) {
                        ViewUtils.setBackground(tabViewGroup.getChildAt(i), ColorUtil.createPressedSelector(Color.TRANSPARENT, theme.getBackgroundColor()));
                    }
                }
            }
            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The previous decoration is kept in a view tag so it can be removed first;
                // without this, every theme application would stack another divider.
                RecyclerView.ItemDecoration decoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (decoration != null) recyclerView.removeItemDecoration(decoration);
                // Grid layouts get 2dp spacing instead of line dividers; other layouts get a
                // divider of size 1 in the light or dark divider colour.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    decoration = new GridSpacingDecoration(DensityUtil.dp2px(recyclerView.getContext(), 2.0F));
                } else {
                    decoration = new DividerDecoration.Builder(recyclerView.getContext())
                            .color(ThemeColors.getDividerColor(theme.isLightTheme()))
                            .size(1)
                            .build();
                }
                recyclerView.addItemDecoration(decoration);
                recyclerView.setTag(R.id.id_recycler_divider, decoration);
            }
            return true;
        }
        else if("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                // Dialog inputs take the item text colour and the primary colour as accent,
                // through the helper.
                EditTextUtil.applyColors(editText, theme.getItemTextColor(), theme.getPrimaryColor());
            }
            return true;
        }
        else if("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(ThemeColors.getTextColor(theme.isLightTheme()));
                // The hint uses the text colour at alpha 128 of 255, about half opacity; the
                // selection highlight uses the primary colour at alpha 77, about 30 percent.
                editText.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(theme.isLightTheme()), 128));
                editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getPrimaryColor(), 77));
            }
            return true;
        }

        // Unrecognised tags return false and are left for other handling.
        return false;
    }
}
