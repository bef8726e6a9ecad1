/*
 * Popup for picking a reverb preset from the equalizer_free_verb string array. Each entry's title
 * id is its array index, not a resource id, and the index reported by AudioBoostController is
 * shown as checked. Picking an entry closes the popup, applies that index through
 * AudioBoostController and passes it to the listener. The other overrides size, place and style
 * the rows, and closing restores fullscreen UI when the host is VideoPlayActivity.
 */
package app.video.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.AudioBoostController;
import app.popup.MenuItem2;
import app.theme.Theme;
import util.DensityUtil;
import util.ScreenUtils;
import util.LocaleUtil;
import app.video.panel.AudioEffectPanel;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import app.player.common.VideoViewHelper;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReverbPopup extends VideoMenuPopup {
    private AudioEffectPanel.OnReverbSelectListener listener;

    public ReverbPopup(BaseActivity activity, AudioEffectPanel.OnReverbSelectListener listener) {
        super(activity, false);
        this.listener = listener;
        setupMenu();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        AudioBoostController.getInstance().setReverb(item.getTitleId(), true);
        if (listener != null) listener.onReverbSelected(item.getTitleId());
    }

    @Override
    protected List buildItems() {
        List<String> items = Arrays.asList(((BaseActivity) activity).getResources().getStringArray(R.array.equalizer_free_verb));
        int position = AudioBoostController.getInstance().getReverbIndex();
        List<MenuItem2> menuItem2List = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Example: with five presets and a stored index of 2, the items get ids 0 to 4 and
            // only id 2 is checked; an index outside that range checks none.
            MenuItem2 item = MenuItem2.createChecked(i, i == position);
            item.setTitle(items.get(i));
            menuItem2List.add(item);
        }
        return menuItem2List;
    }

    @Override
    protected int getItemHeight(Context context) {
        if (ScreenUtils.isTablet(context))
            return DensityUtil.dp2px(activity, 40);
        return super.getItemHeight(context);
    }

    @Override
    protected int getPopupWidth(List items) {
        boolean hasSubTitle = false;
        boolean hasTextImage = false;
        float textWidth = 0;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(DensityUtil.sp2px(activity, 14));
        for (MenuItem2 item : (List<MenuItem2>) items) {
            if (!hasSubTitle && item.hasSubTitle()) hasSubTitle = true;
            if (!hasTextImage && item.hasTextImage()) hasTextImage = true;
            textWidth = Math.max(textWidth, p.measureText(item.getTitle(activity)));
        }
        // The width is the widest title measured at 14sp plus 48dp, and never less than 152dp. A
        // title measuring 90dp gives 138dp, which is raised to 152dp; one of 120dp gives 168dp.
        textWidth += DensityUtil.dp2px(activity, 48);

        return Math.max(DensityUtil.dp2px(activity, 152), (int) textWidth);
    }


    @Override
    protected Drawable getBackground() {
        return ((BaseActivity) activity).getResources().getDrawable(R.drawable.equalizer_reverb_dialog_bg);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every close, including after a selection, because onMenuItemClick calls this
        // override.
        if(activity instanceof VideoPlayActivity) VideoViewHelper.setFullscreenUi(activity, true);
    }

    @Override
    protected  int[] getAnchorLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Needs popupWindow's width to be set already. Left to right, the popup's right edge ends
        // 12dp past the anchor's right edge; right to left, it ends 12dp past the anchor's left
        // edge. The top sits at the anchor's bottom.
        if (LocaleUtil.isRtl(activity)) {
            location[0] = location[0] - popupWindow.getWidth() + DensityUtil.dp2px(activity, 12);
        } else {
            location[0] = location[0] + anchor.getWidth() - popupWindow.getWidth() + DensityUtil.dp2px(activity, 12);
        }
        location[1] = location[1] + anchor.getHeight();
        return location;
    }

    @Override
    protected void showAtAnchor(View anchor) {
        int[] location = getAnchorLocation(anchor);
        // The popup moves a further 32dp left in every orientation, and 32dp up only in portrait.
        int margin = DensityUtil.dp2px(activity, 32);
        boolean isLandscape = ((BaseActivity) activity).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        popupWindow.showAtLocation(anchor, getGravity(), location[0] - margin, isLandscape ? location[1] :location[1] - margin);
    }

    @Override
    protected void bindIcon(ImageView imageRadio, MenuItem2 menu, Theme theme) {
        // The radio icons are hidden, and the checked state shows through the title color instead.
        imageRadio.setVisibility(View.GONE);
    }

    @Override
    protected void bindTitle(TextView textItem, MenuItem2 menu, Theme theme) {
        super.bindTitle(textItem, menu, theme);
        // As an ARGB int, -1 is opaque white, which is used for unchecked rows.
        textItem.setTextColor(menu.isChecked() ? theme.getAccentColor() : -1);
        textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout layout = (LinearLayout) textItem.getParent();
        int paddingX = DensityUtil.dp2px(activity, 16);
        int paddingY = DensityUtil.dp2px(activity, 6);
        // Title ids equal row indexes, so 0 is the first row and buildItems().size() - 1 the last;
        // buildItems is rebuilt from resources only to get that count. The first and last rows are
        // 46dp with 6dp padding on their outer side, and the others use getItemHeight. A single
        // entry matches only the first branch.
        if (menu.getTitleId() == 0) {
            layout.setPadding(paddingX, paddingY, paddingX, 0);
            layout.getLayoutParams().height = DensityUtil.dp2px(activity, 46);
        } else if (menu.getTitleId() == buildItems().size() - 1) {
            layout.setPadding(paddingX, 0, paddingX, paddingY);
            layout.getLayoutParams().height = DensityUtil.dp2px(activity, 46);
        } else {
            layout.setPadding(paddingX, 0, paddingX, 0);
            layout.getLayoutParams().height = getItemHeight(activity);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textItem.getLayoutParams();
        params.leftMargin = DensityUtil.dp2px(activity, 10);
        textItem.setLayoutParams(params);
    }

}
