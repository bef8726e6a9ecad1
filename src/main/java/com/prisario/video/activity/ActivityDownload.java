/*
 * Runs the download screen, which is a two-page pager of in-progress tasks and finished videos, a
 * tab indicator, a toolbar, and containers for music and video controllers. The set of selected
 * items lives in the DownloadSelection singleton, which calls back with count changes. Select-mode
 * and select-all changes arrive as custom events posted through AudioController and handled in
 * onCustomEvent. Toolbar actions post delete, select-all or exit-select-mode events back through
 * the same bus. Each invalidateOptionsMenu call rebuilds the menu from editMode and allSelected,
 * so those two fields decide which action icons show.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import ui.theme.PlayPagerAdapter;
import app.player.AudioController;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.viewpager.RtlViewPager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomMagicIndicator;
import com.prisario.music.view.TabTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.mine.videoplayer.R;

import app.dialog.DeleteDialog;

import download.DownloadSelection;

import app.download.DownloadDataProvider;

import app.download.DownloadProgressFragment;
import app.download.DownloadProgressFragment2;

import app.bus.Subscribe;

import display.MediaDisplayEvent;

import app.main.MainControlFragment;

import player2.PlayerManager;

import video.dialog.DownloadListPopupMenu;
import video.dialog.VideoListPopupMenu;

import selection.MediaSelection;

import app.event.RefreshEvent;
import event.DeleteRequestEvent;
import event.SelectAllEvent;
import event.SelectModeEvent;

import app.theme.Theme;
import app.theme.ThemeManager;

import app.drawable.ShareUtils;

import util.AppContext;
import util.DensityUtil;
import util.ListUtil;
import util.ToastUtil;
import util.ViewUtils;

import ui.video.VideoToAudioFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownload extends BaseActivity implements View.OnClickListener, DownloadSelection.SelectionListener {

    private RtlViewPager viewPager;
    private CustomToolbarLayout toolbarLayout;
    private CustomMagicIndicator magicIndicator;
    private PlayPagerAdapter pagerAdapter;
    /**
     * Which page opens first. It comes from the intent extra and defaults to true, which means
     * page 0.
     */
    private boolean isProgress;
    /**
     * Set only from SelectModeEvent in onCustomEvent. It drives the toolbar title, which menu
     * items show, the back handling and whether paging is locked.
     */
    private boolean editMode;
    /**
     * Type of the last SelectModeEvent, sent back unchanged in the exit-select-mode and select-all
     * events this activity posts.
     */
    private int selectType;
    /**
     * State of the check icon. A user tap toggles it, and SelectAllEvents posted by other code set
     * it.
     */
    private boolean allSelected;
    /**
     * Passed unchanged to the in-progress fragment when it is created in bindView.
     */
    private boolean autoDownload;

    /**
     * In edit mode the title fills the select_medias format string with the selected count and the
     * icon becomes a close icon. Otherwise the plain title and back arrow return.
     */
    private void updateToolbar(boolean editMode, int type, int selectedSize) {
        if (editMode) {
            toolbarLayout.setTitle(getResources().getString(R.string.select_medias, selectedSize));
            toolbarLayout.getToolbar().setNavigationIcon(R.drawable.vector_video_dialog_close);
        } else {
            toolbarLayout.setTitle(getResources().getString(R.string.download));
            toolbarLayout.getToolbar().setNavigationIcon(R.drawable.vector_back);
        }
    }

    /**
     * Pill-shaped track behind the tabs with a 50dp corner radius, solid white on light themes and
     * the white_10 color otherwise.
     */
    private Drawable creatIndicatorBackground() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int radius = DensityUtil.dp2px(AppContext.getInstance().getContext(), 50f);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(radius);
        gd.setColor(theme.isLightTheme() ? 0xffffffff : getResources().getColor(R.color.white_10));
        return gd;
    }

    /**
     * Needs viewPager already assigned, because the indicator is bound to it at the end so swipes
     * and tab taps stay in step.
     */
    private void setupMagicIndicator() {
        magicIndicator.setBackground(creatIndicatorBackground());
        CommonNavigator magicNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles across the full indicator width.
        magicNavigator.setAdjustMode(true);
        magicNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Fixed at two to match the two fragments added in bindView.
                return 2;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The highlight sits inside the track: line height is 50dp minus 4dp on each side,
                // offset 4dp from the edges. At density 2 that is 100 − 2×8 = 84 px tall.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                float height = DensityUtil.dp2px(context, 50f);
                float padding = UIUtil.dip2px(context, 4.0);
                indicator.setLineHeight(height - 2 * padding);
                indicator.setXOffset(padding);
                indicator.setRoundRadius(DensityUtil.dp2px(context, 50f));
                indicator.setYOffset(padding);
                indicator.setColors(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0xffefefef : getResources().getColor(R.color.white_50));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                TabTitleView titleView = new TabTitleView(context);
                titleView.setText(context.getResources().getString(position == 0 ? R.string.video_tab_progress : R.string.video_tab_finished));
                titleView.initTextStyle();
                titleView.setTextSize(UIUtil.dip2px(context, 14.0));
                Theme theme = ThemeManager.getInstance().getCurrentTheme();
                titleView.setTextColor(context.getResources().getColor(theme.isLightTheme() ? R.color.black : R.color.white));
                titleView.setClipColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured as final, so each title pages to its own index.
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });

        magicIndicator.setNavigator(magicNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Both extras are read back in bindView, where isProgress true opens the downloading tab.
     */
    public static void start(BaseActivity activity, boolean isProgress, boolean autoDownload) {
        Intent intent = new Intent(activity, ActivityDownload.class);
        intent.putExtra("isProgress", isProgress);
        intent.putExtra("autoDownload", autoDownload);
        activity.startActivity(intent);
    }

    // 0 for the downloading tab, 1 for the finished tab
    public int getCurrentTabType() {
        // Finds the visible fragment by the adapter's tag for this pager id and current index,
        // then decides by class. A missing fragment or any other class counts as 1.
        String tag = pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem());
        return getSupportFragmentManager().findFragmentByTag(tag) instanceof DownloadProgressFragment2 ? 0 : 1;
    }

    public void clearSelection() {
        // Empties the shared selection that both tabs and the delete action read.
        DownloadSelection.getInstance().clear();
    }

    /**
     * Called after finished videos were deleted from this screen: leaves select mode and has the
     * download lists load again.
     */
    public void refreshList() {
        // Select mode is left only if it is active, reusing selectType so listeners and
        // onCustomEvent match it. The refresh event is posted either way.
        if (editMode) {
            AudioController.getInstance().postCustomEvent(SelectModeEvent.create(false, selectType));
        }
        AudioController.getInstance().postCustomEvent(new RefreshEvent());
    }

    @Override
    public void onSelectedCountChanged(int size) {
        // Keeps the current mode and only refreshes the count in the title.
        updateToolbar(editMode, selectType, size);
    }

    @Override
    public boolean interpretTag(Theme theme, Object key, View view) {
        // Theme tag hook: the two keys are handled here and any other key goes to the base class.
        // The light theme gets a fixed near-white fill, and dark themes use the theme's own
        // background drawable.
        if ("activityBackgroundColor".equals(key)) {
            ViewUtils.setBackground(view, theme.isLightTheme() ? new ColorDrawable(0xfffafafa) : theme.getBackgroundDrawable());
            return true;
        } else if ("videoCheckBox".equals(key)) {
            ShareUtils.tintCheckBox(theme, key, view);
            return true;
        } else {
            return super.interpretTag(theme, key, view);
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // State 3 shows only the video controller, state 4 only the music controller, and any
        // other state hides both.
        switch (event.getDisplay().getState()) {
            case 3:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.music_controller_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // When the extras are missing both fields default to true. With no intent at all they stay
        // false, so the finished tab opens and autoDownload is false.
        if (getIntent() != null) {
            isProgress = getIntent().getBooleanExtra("isProgress", true);
            autoDownload = getIntent().getBooleanExtra("autoDownload", true);
        }

        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        // Navigation goes through onBackPressed, so the close icon in edit mode exits select mode
        // instead of finishing.
        toolbarLayout.setup(this, getResources().getString(R.string.download), R.drawable.vector_menu_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = (RtlViewPager) findViewById(R.id.viewpager);

        // List order fixes tab positions: index 0 is DownloadProgressFragment2, which
        // getCurrentTabType treats as 0, and index 1 is the finished list.
        List fragments = new ArrayList<>(1);
        fragments.add(DownloadProgressFragment2.newInstance(autoDownload));
        fragments.add(DownloadProgressFragment.newInstance());

        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.video_tab_progress));
        titles.add(getString(R.string.video_tab_finished));

        pagerAdapter = new PlayPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(isProgress ? 0 : 1);
        setupMagicIndicator();

        // Added only on a fresh start, because after recreation the fragment manager restores
        // these fragments and replacing them again would build duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.music_controller_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        // Applies the player's current state at once rather than waiting for the next display
        // event.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
        // Registers for count callbacks, which reach onSelectedCountChanged.
        DownloadSelection.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_download;
    }

    @Override
    public void onBackPressed() {
        // In edit mode back only posts an exit event, and onCustomEvent then clears editMode.
        if (editMode) {
            SelectModeEvent selectModeEvent = SelectModeEvent.create(false, selectType);
            AudioController.getInstance().postCustomEvent(selectModeEvent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // Downloading tab: the selected tasks go out in a DeleteRequestEvent for other
                // subscribers to act on. An empty selection shows a toast and posts nothing.
                if (getCurrentTabType() == 0) {
                    List selectedList = DownloadSelection.getInstance().getSelectedTasks();
                    if (ListUtil.isEmpty(selectedList)) {
                        ToastUtil.show(this, R.string.select_videos_is_blank);
                        return;
                    }
                    DeleteRequestEvent event = DeleteRequestEvent.create(DownloadSelection.getInstance().getSelectedTasks());
                    AudioController.getInstance().postCustomEvent(event);
                } else {
                    List list = DownloadSelection.getInstance().getSelectedVideos();
                    if (ListUtil.isEmpty(list)) {
                        ToastUtil.show(this, R.string.select_videos_is_blank);
                        return;
                    }
                    // Hands the dialog a new list snapshot instead of the singleton's own
                    // selection list.
                    List data = new ArrayList<>(list);
                    DeleteDialog.newInstance(1, new MediaSelection().setItems(data)).show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.main_title_image_more: {
                // Checks whether the current tab has anything: tab 0 uses loadDownloadFiles and
                // tab 1 the provider instance. Size 0 shows a toast and no popup.
                List medias = getCurrentTabType() == 0 ? DownloadDataProvider.loadDownloadFiles() : DownloadDataProvider.getInstance();
                if (ListUtil.size(medias) == 0) {
                    ToastUtil.show(this, R.string.video_download_no_video);
                    return;
                }
                (getCurrentTabType() == 0 ? new DownloadListPopupMenu(this) : new VideoListPopupMenu(this)).show(v);
            }
            break;
            case R.id.multi_icon:
                // Flips the state, rebuilds the menu to redraw the check icon, then posts with
                // fromUser true so onCustomEvent ignores its own echo.
                allSelected = !allSelected;
                invalidateOptionsMenu();
                SelectAllEvent selectAllEvent = SelectAllEvent.create(allSelected, selectType, true);
                AudioController.getInstance().postCustomEvent(selectAllEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_download_title, menu);
        // The menu is rebuilt on every invalidate: "more" shows only outside edit mode, delete and
        // check only inside it.
        menu.findItem(R.id.menu_more).setVisible(!editMode);
        View more = menu.findItem(R.id.menu_more).getActionView().findViewById(R.id.main_title_image_more);
        more.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(more);
        menu.findItem(R.id.menu_delete).setVisible(editMode);
        View delete = menu.findItem(R.id.menu_delete).getActionView().findViewById(R.id.iv_delete);
        delete.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(delete);
        menu.findItem(R.id.menu_check).setVisible(editMode);
        ImageView check = (ImageView) menu.findItem(R.id.menu_check).getActionView().findViewById(R.id.multi_icon);
        check.setOnClickListener(this);
        // The check icon's selected state mirrors allSelected, which holds the last toggle or
        // synced event.
        check.setSelected(allSelected);
        ThemeManager.getInstance().applyTheme(check, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof SelectModeEvent) {
            SelectModeEvent selectModeEvent = (SelectModeEvent) event;
            editMode = selectModeEvent.isSelectMode();
            // Paging is locked on both the pager and the indicator while selecting, so the
            // selection stays on one tab.
            viewPager.setEnableScroll(!editMode);
            magicIndicator.setEnableScroll(!editMode);
            selectType = selectModeEvent.getType();
            // Type 1 is the finished tab
            if (selectModeEvent.getType() == 1) {
                // The count source follows the type: selected videos for type 1, selected tasks
                // for any other type.
                updateToolbar(editMode, selectType, ListUtil.size(DownloadSelection.getInstance().getSelectedVideos()));
            } else {
                updateToolbar(editMode, selectType, ListUtil.size(DownloadSelection.getInstance().getSelectedTasks()));
            }
            invalidateOptionsMenu();
        } else if (event instanceof SelectAllEvent) {
            SelectAllEvent selectAllEvent = (SelectAllEvent) event;
            // Only events of the current tab that were not posted by this activity
            if (selectAllEvent.getType() == getCurrentTabType() && !selectAllEvent.isFromUser()) {
                // Syncs the check icon with a select-all state that the fragments decided.
                allSelected = selectAllEvent.isSelectAll();
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared selection is released when this screen goes away, since this activity
        // registered on it in bindView.
        DownloadSelection.getInstance().release();
    }
}
