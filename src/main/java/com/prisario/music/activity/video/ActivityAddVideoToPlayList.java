/*
 * Lets the user pick videos and add them to the MediaSet passed in the "KEY_VIDEO_SET" extra. Two
 * pages share one selection, kept in the MediaCacheManager singleton: page 0 browses by folder and
 * page 1 lists all videos. A custom title bar shows the selection count, toggles a search field
 * and holds the done button. Search text goes to whichever page is showing, is reapplied on each
 * page switch, and is kept across state saves. Done either writes the selection into the set on a
 * worker thread and closes the screen, or, for set id -14, opens a dialog.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import app.theme.ThemeManager;

import common.AlphaUtil;
import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.video.dialog.VideoDialogs;
import app.video.dialog.VideoFolderSortDialog;
import app.video.dialog.VideoSortMenuDialog;

import executor.BackgroundExecutor;
import data.MediaLibrary;

import selection.QueueSizeEvent;

import util.KeyboardUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import ui.theme.PlayPagerAdapter;
import ui.video.MediaSelectFragment;
import ui.video.VideoOrFolderFragment;

import cache.MediaCacheManager;

import dialog.DialogUtil;

import dialog.DialogUtil;
import util.EditTextUtil;

public class ActivityAddVideoToPlayList extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, TextWatcher,
        ViewPager.OnPageChangeListener {

    private PlayPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private VideoOrFolderFragment folderFragment;
    private TabLayout tabLayout;
    private MediaSet mediaSet;
    private MediaSelectFragment allVideoFragment;
    private LinearLayout titleLayout;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private CustomToolbarLayout toolbarLayout;
    private TextView selectCountText;
    /**
     * Last page the search was applied to; onPageSelected compares against it to detect a real
     * page change.
     */
    private int currentPosition;
    /**
     * Matches the TabLayout tab index, where 0 is the folder page. Back handling and the choice of
     * sort dialog depend on it.
     */
    private int selectedTab = 0;
    private String searchText = "";

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        this.toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title layout is added to the toolbar itself, so its views are found through this
        // inflated view rather than through the activity.
        View inflate = getLayoutInflater().inflate(R.layout.layout_select_media_title, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -2);
        layoutParams.gravity = 8388629;
        toolbarLayout.getToolbar().addView(inflate, layoutParams);

        selectCountText = (TextView) inflate.findViewById(R.id.title1_text);
        titleLayout = (LinearLayout) inflate.findViewById(R.id.layout_title1);
        searchLayout = (LinearLayout) inflate.findViewById(R.id.layout_title2);

        inflate.findViewById(R.id.title1_search).setOnClickListener(this);

        inflate.findViewById(R.id.title2_clear).setOnClickListener(this);

        View select_media_sort = inflate.findViewById(R.id.select_media_sort);
        select_media_sort.setVisibility(View.GONE);

        View select_media_done = inflate.findViewById(R.id.select_media_done);
        select_media_done.setOnClickListener(this);

        searchEdit = (EditText) inflate.findViewById(R.id.title2_edittext);
        searchEdit.addTextChangedListener(this);
        // Text is black on light themes and white on dark ones, and the hint uses the same colour
        // at half alpha.
        searchEdit.setTextColor(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? Color.BLACK : Color.WHITE);
        searchEdit.setHintTextColor(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? AlphaUtil.withAlpha(Color.BLACK, 0.5f) : AlphaUtil.withAlpha(Color.WHITE, 0.5f));
        searchEdit.setHighlightColor(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor());

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
        viewPager = findViewById(R.id.select_media_view_pager);
        // The order here fixes the page indexes: folder page at 0 and all-videos page at 1. This
        // matches the titles added below and the tab checks elsewhere.
        List<Fragment> fragmentList = new ArrayList<>(1);
        folderFragment = VideoOrFolderFragment.newInstance(mediaSet);
        allVideoFragment = MediaSelectFragment.newInstance(mediaSet, mediaSet, searchText);
        fragmentList.add(folderFragment);
        fragmentList.add(allVideoFragment);
        List<String> titleList = new ArrayList<>(1);
        titleList.add(getString(R.string.folder_video));
        titleList.add(getString(R.string.all_video));
        pagerAdapter = new PlayPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The pager's page is set before TabLayout is linked, so the tabs start on the same index.
        viewPager.setCurrentItem(selectedTab);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * For set id -14 (the private folder) the selection is not added here. It goes to a dialog
     * that asks before moving it into the private folder.
     */
    public void chooseTargetList() {
        // The selection size is read on the executor thread. The dialog is posted back to the UI
        // thread with a copy of the selected items. Sets with any other id do nothing here, since
        // onClick only routes -14 to this method.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int selectCount = MediaCacheManager.getInstance().getSelectedItems().size();
                if (mediaSet.getId() == -14) {
                    if (selectCount == 0) {
                        // nothing selected, show a toast
                        ToastUtil.show(ActivityAddVideoToPlayList.this, R.string.select_videos_empty);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoDialogs.showAddToListDialog(ActivityAddVideoToPlayList.this,
                                        new ArrayList<>(MediaCacheManager.getInstance().getSelectedItems()), 1);
                            }
                        });
                    }
                }
            }
        });
    }


    public void addSelectedToList() {
        // The progress dialog is shown on the UI thread before the worker thread starts. It is
        // dismissed together with closing the screen once the work ends, whether or not anything
        // was selected.
        showProgressDialog();
        Thread addToPlaylist = new Thread() {
            @Override
            public void run() {
                if (!(MediaCacheManager.getInstance().getSelectedItems().isEmpty())) {
                    // addToSet returns how many items were added. For set id 1, each selected item
                    // is also tagged through setFavorite and the player is told to refresh those
                    // items.
                    int addCount = MediaLibrary.addToSet(mediaSet.getId(), MediaCacheManager.getInstance().getSelectedItems());
                    if (mediaSet.getId() == 1) {
                        for (MediaItem videoItem : (List<MediaItem>) MediaCacheManager.getInstance().getSelectedItems()) {
                            videoItem.setFavorite(mediaSet.getId());
                        }
                        PlayerController.getInstance().updateListItems(MediaCacheManager.getInstance().getSelectedItems());
                    }
                    // The message depends on the count: 0 gives the "list contains video" text, 1
                    // the single form, and 2 or more the plural form with the number. For example,
                    // 3 shows the plural string formatted with 3.
                    ToastUtil.show(ActivityAddVideoToPlayList.this, addCount != 0 ? getResources().getString(addCount > 1 ?
                            R.string.multy_video_add_to_list : R.string.single_video_add_to_list, addCount) : getResources().getString(
                            R.string.list_contains_video));
                    PlayerController.getInstance().notifyMusicListChanged();
                } else {
                    ToastUtil.show(ActivityAddVideoToPlayList.this, getResources().getString(
                            R.string.single_video_add_to_list, 0));
                }
                // Closing runs on the UI thread after the toast in both branches, so this path
                // always ends the screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        AndroidUtil.end(ActivityAddVideoToPlayList.this);
                    }
                });

            }
        };
        addToPlaylist.start();
    }


    @Override
    protected void onDestroy() {
        // The selection is a shared singleton, so it is cleared here to let the next visit start
        // empty; a rotation keeps it for the recreated screen.
        super.onDestroy();
        if (!isChangingConfigurations()) {
            MediaCacheManager.getInstance().clearSelection();
        }
    }

    public static void start2(Context context, MediaSet videoList) {
        Intent intent = new Intent(context, ActivityAddVideoToPlayList.class);
        intent.putExtra("KEY_VIDEO_SET", videoList);
        context.startActivity(intent);
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // When no set arrives, mediaSet stays null and true is returned instead of the base
            // result. The rest of the activity uses mediaSet without null checks.
            mediaSet = getIntent().getParcelableExtra("KEY_VIDEO_SET");
        }
        if (mediaSet == null) {
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_select_layout;
    }

    public void updateSelectedCount() {
        // The count is read from the shared singleton, so it includes selections made on either
        // page.
        this.selectCountText.setText(getString(R.string.select_media, MediaCacheManager.getInstance().getSelectedItems().size()));
    }

    /**
     * Called through the event bus on a QueueSizeEvent. The event's contents are ignored and the
     * count is read again.
     */
    @Subscribe
    public void onSelectChange(QueueSizeEvent event) {
        updateSelectedCount();
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.selectedTab = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int position) {
        // Reapplies the current search to the page now showing, so both pages filter by the same
        // text.
        if (position != currentPosition) {
            searchMatching(searchText);
            currentPosition = position;
        }
    }


    public Fragment getCurrentFragment() {
        try {
            // The fragment is looked up by the tag the pager adapter gives for the current item.
            // Any failure yields null, and searchMatching then does nothing.
            return getSupportFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // On the folder page, while a folder's videos are showing, back returns to the folder list
        // instead of closing the screen.
        if (selectedTab == 0 && folderFragment.isVideoMode()) {
            // back to folder page
            folderFragment.showFolderPage();
            return;
        }
        super.onBackPressed();
    }

    private void dismissProgressDialog() {
        DialogUtil.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_media_sort:
                // choose target sort type
                ((selectedTab == 0 && folderFragment.getType() == 0) ? new VideoFolderSortDialog(this) : new VideoSortMenuDialog(this)).show(v);
                break;
            case R.id.select_media_done:
                // add to list or editor addVideo dialog
                if (mediaSet != null && mediaSet.getId() == -14) {
                    chooseTargetList();
                } else {
                    addSelectedToList();
                }
                break;
            case R.id.title1_search:
                titleLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                KeyboardUtil.showKeyboard(searchEdit, this);
                EditTextUtil.setCursorColor(searchEdit, ThemeManager.getInstance().getCurrentTheme().getPrimaryColor());
                break;
            case R.id.title2_clear:
                // The first tap on clear empties the field and keeps the search bar open. A tap on
                // an already empty field closes the bar and shows the title again. setText("")
                // also fires onTextChanged, which resets the filter.
                if (searchEdit.getText().toString().trim().isEmpty()) {
                    searchLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                }
                searchEdit.clearFocus();
                KeyboardUtil.hide(searchEdit, this);
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void showProgressDialog() {
        DialogUtil.showLoading(this, getString(R.string.common_waiting));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the text value and the bar visibility are restored; the edit field itself is
            // not refilled here.
            searchText = savedInstanceState.getString("editString", "");
            if (!TextUtils.isEmpty(searchText)) {
                if (titleLayout != null) {
                    titleLayout.setVisibility(View.GONE);
                }
                if (searchLayout != null) {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("editString", searchText);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            // Each keystroke updates searchText and filters the current page at once.
            searchText = s.toString();
            searchMatching(searchText);
        }
    }

    private void searchMatching(String string) {
        if (getCurrentFragment() instanceof VideoOrFolderFragment) {  // search folder
            ((VideoOrFolderFragment) getCurrentFragment()).search(string);
        } else if (getCurrentFragment() instanceof MediaSelectFragment) {  // search videos
            ((MediaSelectFragment) getCurrentFragment()).filterItems(string);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
