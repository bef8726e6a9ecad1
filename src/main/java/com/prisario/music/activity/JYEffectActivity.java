/*
 * Shows a pager of visual sound effects and lets the user switch effect rendering on or off and
 * choose which page is the applied effect, with the enabled flag and chosen position kept in
 * AppSettings. Turning effects on needs the record-audio permission. Without it, a click calls
 * requestPermission, and the answer comes back through onPermissionsGranted or
 * onPermissionsDenied, or through onActivityResult with the same request code; each granted path
 * ends in enableEffect. After each change, updateViews rebuilds the toggle and the apply button
 * from the settings. Wave bytes passed to updateWaveData reach only the current page's effect
 * view, and only that page's album image rotates.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.drawable.EffectFactory;
import app.player.common.AppSettings;
import app.player.common.DialogBuilderFactory;
import audio.PlaybackController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.JYRotationalImageView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareMeasurer;
import com.prisario.music.view.viewpager.ItemPagerAdapter;
import com.prisario.music.view.viewpager.ItemPagerAdapter.PageItem;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.permission.PermissionSettingsDialog;
import com.mine.videoplayer.R;
import app.theme.Theme;
import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtils;
import app.effect.EffectItem;
import effect.PermissionRegistry;
import dialog.AlertDialogs;
import permission.PermissionHelper;
import permissions.PermissionRequest;
import transform.EffectPageTransformer;
import artwork.ArtworkUtil;

import java.util.ArrayList;
import java.util.List;

public class JYEffectActivity extends BaseActivity implements View.OnClickListener, ViewPager.PageChangeListener,
        PermissionRegistry.PermissionCallback {

    /**
     * The single permission that gates enabling effects; the same array is used both for requests
     * and for every hasPermissions check, so the two stay in step.
     */
    private static final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
    private ViewPager viewPager;
    private SelectBox soundEffectBox;
    private PageAdapter adapter;
    private TextView useEffectText;
    /**
     * Records where a pending permission request came from. True means the apply button, so
     * enableEffect also stores the current page as the effect position once permission arrives;
     * false means the toolbar toggle, which only switches effects on.
     */
    private boolean applyAfterPermission;

    /**
     * Rebuilds the toggle and apply-button state from AppSettings. Passing true first scrolls the
     * pager to the saved position, which is done once when the view is bound; false leaves the
     * pager where the user put it. The button counts as selected only when effects are enabled and
     * the visible page is the stored one. For example, with effects enabled, stored position 2 and
     * page 3 showing, it is unselected and reads as "use effect".
     */
    private void updateViews(boolean isCallOnPageSelected) {
        boolean enable = AppSettings.getInstance().isEnableEffect();
        int effectPosition = AppSettings.getInstance().getEffectPosition();
        if (isCallOnPageSelected) {
            viewPager.setCurrentItem(effectPosition);
        }
        soundEffectBox.setSelected(enable);
        useEffectText.setSelected(enable && viewPager.getCurrentItem() == effectPosition);
        // This must run after setSelected, because the text is chosen from the selected state set
        // just above.
        useEffectText.setText(useEffectText.isSelected() ? R.string.not_use_effect : R.string.use_effect);
    }

    /**
     * Runs once permission is confirmed. It marks the grant for playback, turns effects on, and
     * applies the current page only when the request came from the apply button.
     */
    private void enableEffect() {
        PlaybackController.setRecordPermissionGranted(true);
        AppSettings.getInstance().setEnableEffect(true);
        if (applyAfterPermission) {
            AppSettings.getInstance().setEffectPosition(viewPager.getCurrentItem());
        }
        updateViews(false);
    }

    private void requestPermission(boolean applyAfter) {
        // The origin flag is stored before the request because the result arrives later in a
        // separate callback that reads it.
        applyAfterPermission = applyAfter;
        AlertDialogs.AlertDialogBuilder dialogBuilder = DialogBuilderFactory.create(this);
        dialogBuilder.title = getString(R.string.permission_title);
        dialogBuilder.message = getString(R.string.permission_record_ask);
        // The dialog builder supplies the title and message for the permission helper's
        // explanation dialog.
        PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, 12307, permissions).setDialogBuilder(dialogBuilder).build());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // do nothing
    }

    @Override
    public void onPageSelected(int arg0, boolean byUser) {
        // Programmatic selection, such as setCurrentItem in updateViews, is ignored here, so only
        // a user swipe refreshes the button and moves the rotation.
        if (!byUser) {
            return;
        }
        updateViews(false);
        // With an offscreen limit of 2, several page holders can exist at once, so each holder is
        // compared against the current index and only the match keeps rotating.
        for (PageItem item : (List<PageItem>) adapter.getItems()) {
            EffectViewHolder holder = (EffectViewHolder) item;
            if (holder.getPosition() == viewPager.getCurrentItem()) {
                holder.albumView.setRotateEnabled(true);
            } else {
                holder.albumView.setRotateEnabled(false);
            }
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            ImageView imageView = (ImageView) view;
            int checkColor, uncheckColor;
            // When primary and accent colors are equal, the item text and hint colors are used for
            // the tint instead of the disabled-text and accent pair.
            if (theme.getPrimaryColor() == theme.getAccentColor()) {
                checkColor = theme.getItemTextColor();
                uncheckColor = theme.getHintColor();
            } else {
                checkColor = theme.getDisabledTextColor();
                uncheckColor = theme.getAccentColor();
            }
            ImageViewCompat.setImageTintList(imageView, ColorUtil2.createColorStateList(
                    checkColor, uncheckColor));
            return true;
        }
        if ("applyButton".equals(tag)) {
            // Both drawables in the selector use a 20dp corner radius: a filled accent shape and
            // an accent outline 1dp wide. The text color list pairs white with the item extra text
            // color.
            int radius = DensityUtil.dp2px(this, 20);
            int height = DensityUtil.dp2px(this, 1);
            Drawable stateListDrawable = ColorUtil2.createSelectorDrawable(ColorUtil.createRoundDrawable(theme.getAccentColor(), 0x1affffff, radius),
                    ColorUtil.createStrokeDrawable(radius, height, theme.getAccentColor(), theme.getItemTextExtraColor()), null);
            ViewUtils.setBackground(view, stateListDrawable);
            ((TextView) view).setTextColor(ColorUtil2.createColorStateList(Color.WHITE, theme.getItemTextExtraColor()));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    /**
     * Entry point for visualization bytes. The data goes only to the current page's effect view;
     * every other created page is put into the non-playing state.
     */
    public void updateWaveData(byte[] data) {
        for (PageItem item : (List<PageItem>) adapter.getItems()) {
            EffectViewHolder holder = (EffectViewHolder) item;
            if (holder.getPosition() == viewPager.getCurrentItem()) {
                holder.effectView.setPlayState(true);
                holder.effectView.setWaveData(data);
            } else {
                holder.effectView.setPlayState(false);
            }
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {

        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Custom toolbar content holding the title and the on/off box, stretched to fill the
        // toolbar.
        View viewContainer = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        toolbar.addView(viewContainer, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT));
        TextView textToolbarTitle = viewContainer.findViewById(R.id.title);
        textToolbarTitle.setText(getString(R.string.equalizer_sound_effect));

        soundEffectBox = viewContainer.findViewById(R.id.sound_effect_box);
        soundEffectBox.setOnClickListener(this);
        useEffectText = rootView.findViewById(R.id.use_effect);
        useEffectText.setOnClickListener(this);
        adapter = new PageAdapter(getLayoutInflater());
        // The adapter is filled before it is attached, so the pager starts with the complete
        // effect list.
        adapter.setEffects(EffectFactory.createEffects());
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.addPageChangeListener(this);
        // Keeps two pages alive on each side of the current one, which is why the loops over
        // adapter items check each position.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new EffectPageTransformer());
        viewPager.setAdapter(adapter);
        // Touches on the parent area are forwarded to the pager, so swipes outside the pager's own
        // bounds still page it; the listener returns false when the pager is null or does not
        // consume the event.
        rootView.findViewById(R.id.viewpager_parent).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager != null && viewPager.onTouchEvent(event);
            }
        });
        updateViews(true);
        // The grant state given to PlaybackController is refreshed each time the view binds,
        // whether or not permission is held.
        PlaybackController.setRecordPermissionGranted(PermissionHelper.hasPermissions(this, permissions));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code is also given to the settings dialog in onPermissionsDenied, so a
        // return from that path lands here and the grant is checked again.
        if (requestCode == 12307) {
            if (PermissionHelper.hasPermissions(this, permissions)) {
                PlaybackController.setRecordPermissionGranted(true);
                enableEffect();
            } else {
                PlaybackController.setRecordPermissionGranted(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == soundEffectBox) {
            boolean enable = AppSettings.getInstance().isEnableEffect();
            // Turning effects off never needs permission. Turning them on without it starts a
            // request with applyAfter false, so the stored position is left as it is.
            if (enable || PermissionHelper.hasPermissions(this, permissions)) {
                AppSettings.getInstance().setEnableEffect(!enable);
                updateViews(false);
            } else {
                requestPermission(false);
            }
            return;
        }

        // When the shown page is already the stored effect, the button toggles the enabled flag
        // and asks for permission only when enabling. Otherwise the click applies this page: for
        // example, on page 4 with stored position 1, effects turn on and the position becomes 4.
        if (viewPager.getCurrentItem() == AppSettings.getInstance().getEffectPosition()) {
            if (AppSettings.getInstance().isEnableEffect()) {
                AppSettings.getInstance().setEnableEffect(false);
            } else if (!PermissionHelper.hasPermissions(this, permissions)) {
                requestPermission(true);
                return;
            } else {
                AppSettings.getInstance().setEnableEffect(true);
            }
            updateViews(false);
        } else {
            if (!PermissionHelper.hasPermissions(this, permissions)) {
                // Without permission the position is not written here; enableEffect writes it
                // later because applyAfterPermission is true.
                requestPermission(true);
                return;
            }
            AppSettings.getInstance().setEnableEffect(true);
            AppSettings.getInstance().setEffectPosition(viewPager.getCurrentItem());
            updateViews(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with register in onResume, permission callbacks reach this screen only while it
        // is in the foreground.
        PermissionRegistry.getInstance().unregister(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AlertDialogs.AlertDialogBuilder dialogBuilder = DialogBuilderFactory.create(this);
        dialogBuilder.title = getString(R.string.permission_title);
        dialogBuilder.message = getString(R.string.permission_record_ask);
        new PermissionSettingsDialog.Builder(this).setDialogBuilder(dialogBuilder).setRequestCode(12307).build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The grant is checked again against the whole permission array; if it is still missing,
        // the denied path runs instead.
        if (PermissionHelper.hasPermissions(this, permissions)) {
            PlaybackController.setRecordPermissionGranted(true);
            enableEffect();
        } else {
            this.onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionRegistry.getInstance().register(this);
    }

    /**
     * Keeps its own copy of the effect list and creates one holder per page, bound by position.
     */
    private class PageAdapter extends ItemPagerAdapter {
        private List<EffectItem> effects = new ArrayList<>();
        LayoutInflater inflater;

        @Override
        public PageItem createItem(int position) {
            return new EffectViewHolder(inflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        @Override
        public void bindItem(PageItem item) {
            EffectViewHolder holder = (EffectViewHolder) item;
            holder.bind(effects.get(item.getPosition()));
        }

        @Override
        public int getCount() {
            return effects.size();
        }

        /**
         * The caller's items are copied rather than kept by reference, and the pager is then
         * notified to rebuild.
         */
        public void setEffects(List<EffectItem> effects) {
            this.effects.clear();
            this.effects.addAll(effects);
            notifyDataSetChanged();
        }

        @Override
        public boolean isItemChanged(PageItem item) {
            EffectViewHolder holder = (EffectViewHolder) item;
            // A page is rebound when the effect at its position no longer equals, by
            // EffectItem.equals, the one it last showed.
            return !effects.get(item.getPosition()).equals(holder.effect);
        }

        public PageAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

    }

    private class EffectViewHolder extends PageItem {
        TextView titleText;
        ImageView backgroundImage;
        EffectView effectView;
        JYRotationalImageView albumView;
        /**
         * The last effect bound to this page, compared in isItemChanged.
         */
        EffectItem effect;

        public EffectViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            backgroundImage = itemView.findViewById(R.id.effect_bg);
            effectView = itemView.findViewById(R.id.effectView);
            albumView = itemView.findViewById(R.id.album);
            SquareFrameLayout rootLayout = itemView.findViewById(R.id.square_layout);
            // The square area's side is 0.68 of the smaller page side; see RatioSquareMeasurer.
            rootLayout.setSquare(new RatioSquareMeasurer(0.68F));
        }

        public void bind(EffectItem effect) {
            this.effect = effect;
            ArtworkUtil.setBackground(backgroundImage, effect.background, DensityUtil.dp2px(JYEffectActivity.this, 8));
            ArtworkUtil.setAlbumArt(albumView, effect.album);
            // Rotation is set at bind time to match the current page; later changes are made in
            // onPageSelected.
            albumView.setRotateEnabled(getPosition() == viewPager.getCurrentItem());
            titleText.setText(effect.title);
            // The effect drawable is chosen by page index rather than by the effect item, so the
            // list order decides which drawable each page shows.
            effectView.setEffectDrawable(getPosition());
            effectView.setColor(JYEffectActivity.this.getResources().getColor(effect.colorRes));
        }
    }

    private final static class RatioSquareMeasurer implements SquareMeasurer.Measurer {

        private final float ratio;

        public RatioSquareMeasurer(float ratio) {
            this.ratio = ratio;
        }

        // Square side is the smaller of both sizes scaled by the ratio
        @Override
        public int[] measure(int width, int height) {
            // For a 1000 by 800 area at 0.68, the side is 544; the cast truncates, and both specs
            // are EXACTLY.
            int size = (int) (Math.min(width, height) * ratio);
            return new int[]{View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)};
        }
    }
}
