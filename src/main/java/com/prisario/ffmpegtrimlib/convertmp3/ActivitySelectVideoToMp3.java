/*
 * Screen for picking a video to convert, with two tabs in a ViewPager: a folder-based browser at
 * index 0 and an all-videos list at index 1. A search bar in the toolbar swaps in for the title.
 * Every text change stores the text in keyWord and passes it to whichever fragment is current:
 * VideoOrFolderFragment gets it through search, MediaSelectFragment through filterItems. keyWord
 * is applied again when the page changes, and it is saved and restored with the instance state.
 * Back and the sort button both depend on mCurrentIndex, which tracks the selected tab, and on the
 * folder fragment's mode. On destroy the shared selection in MediaCacheManager is cleared.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.player.common.MediaItemUtils;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.MyTabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import ui.video.MediaSelectFragment;
import ui.video.VideoOrFolderFragment;

import cache.MediaCacheManager;

import ui.theme.PlayPagerAdapter;

import app.video.dialog.VideoSortMenuDialog;
import app.video.dialog.VideoFolderSortDialog;

import dialog.DialogUtil;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.EditTextUtil;

public class ActivitySelectVideoToMp3 extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, TextWatcher, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Index of the selected tab, set in onTabSelected; back handling and the sort dialog choice
     * read it.
     */
    private int mCurrentIndex = 0;
    private MyTabLayout tabLayout;
    private EditText editText;
    /**
     * Current search text. It starts empty, which is what the all-videos fragment is created with.
     */
    private String keyWord = "";
    private VideoOrFolderFragment mFragmentSelectVideoFolder;
    private PlayPagerAdapter mAdapter;
    /**
     * Last page seen by onPageSelected. It starts at 0, matching the initial page, so selecting
     * page 0 again does not re-run the search.
     */
    private int curPageIndex;

    private MediaSelectFragment mFragmentSelectVideo;

    private static final String KEY_VIDEO_SET = "KEY_VIDEO_SET";
    private CustomToolbarLayout mCustomToolbarLayout;
    private LinearLayout titleLayout1;
    private LinearLayout titleLayout2;
    private TextView titleText;

    private void dismissProgressDialog() {
        DialogUtil.dismiss();
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, ActivitySelectVideoToMp3.class);
        context.startActivity(intent);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    /**
     * If the current fragment cannot be found (null), neither branch matches and nothing is
     * filtered.
     */
    private void searchMatching(String key) {
        if (getCurrentFragment() instanceof VideoOrFolderFragment) {
            ((VideoOrFolderFragment) getCurrentFragment()).search(key);
        } else if (getCurrentFragment() instanceof MediaSelectFragment) {
            ((MediaSelectFragment) getCurrentFragment()).filterItems(key);
        }
    }


    private void showProgressDialog() {
        DialogUtil.showLoading(this, getString(R.string.common_waiting));
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        mCustomToolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        mCustomToolbarLayout.setup(this, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Inflated without a parent; the Toolbar.LayoutParams below give it its size and position
        // once added to the toolbar.
        View titleContentView = getLayoutInflater().inflate(R.layout.layout_select_media_title, null);
        // Full width, natural height.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the custom title content at the end of the toolbar, centred vertically.
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        mCustomToolbarLayout.getToolbar().addView(titleContentView, layoutParams);
        titleText = titleContentView.findViewById(R.id.title1_text);
        titleText.setText(R.string.lefy_menu_video_to_mp3);
        titleLayout1 = titleContentView.findViewById(R.id.layout_title1);
        titleLayout2 = titleContentView.findViewById(R.id.layout_title2);
        titleContentView.findViewById(R.id.title1_search).setOnClickListener(this);
        titleContentView.findViewById(R.id.title2_clear).setOnClickListener(this);
        titleContentView.findViewById(R.id.select_media_sort).setOnClickListener(this);
        titleContentView.findViewById(R.id.select_media_done).setOnClickListener(this);
        // The done button is hidden on this screen.
        titleContentView.findViewById(R.id.select_media_done).setVisibility(View.GONE);
        editText = (EditText) titleContentView.findViewById(R.id.title2_edittext);
        editText.addTextChangedListener(this);
        // Black text on light themes and white otherwise. The hint uses the same colour at half
        // alpha, and the selection highlight uses the theme accent.
        editText.setTextColor(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? Color.BLACK : Color.WHITE);
        editText.setHintTextColor(ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? ColorUtil.withAlpha(Color.BLACK, 0.5f) : ColorUtil.withAlpha(Color.WHITE, 0.5f));
        editText.setHighlightColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());

        tabLayout = (MyTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
        viewPager = (ViewPager) findViewById(R.id.select_media_view_pager);

        // The order of fragments fixes the tab indexes: folders at 0, all videos at 1. listTitle
        // must follow the same order.
        List<Fragment> listFragment = new ArrayList<>(1);
        mFragmentSelectVideoFolder = VideoOrFolderFragment.newInstance(null);
        mFragmentSelectVideo = MediaSelectFragment.newInstance(null, null, keyWord);
        listFragment.add(mFragmentSelectVideoFolder);
        listFragment.add(mFragmentSelectVideo);
        List<String> listTitle = new ArrayList<>(1);
        listTitle.add(getString(R.string.folder_video));
        listTitle.add(getString(R.string.all_video));
        mAdapter = new PlayPagerAdapter(getSupportFragmentManager(), listFragment, listTitle);
        // The page listener is attached before the adapter and the initial item are set.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(mCurrentIndex);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Finds the live fragment through the tag the adapter builds from the pager id and the current
     * position. Returns null when no fragment has that tag or the lookup throws.
     */
    public Fragment getCurrentFragment() {
        Fragment fragment = null;
        try {
            fragment = getSupportFragmentManager()
                    .findFragmentByTag(mAdapter
                            .getFragmentTag(viewPager.getId(),
                                    viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_select_layout;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // On the folder tab, while it shows the videos of one folder, back returns to the folder
        // list instead of closing the screen.
        if (mCurrentIndex == 0 && mFragmentSelectVideoFolder.isVideoMode()) {
            mFragmentSelectVideoFolder.showFolderPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title1_search:
                titleLayout1.setVisibility(View.GONE);
                titleLayout2.setVisibility(View.VISIBLE);
                // Makes the field focusable and focuses it before showing the keyboard, so the
                // keyboard attaches to this field.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText, this);
                EditTextUtil.setCursorColor(editText, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
                break;
            case R.id.title2_clear:
                // The search bar only closes when the field is already empty. For "abc", the first
                // tap clears the text, and onTextChanged then searches with ""; a second tap
                // closes the bar.
                if (editText.getText().toString().trim().isEmpty()) {
                    titleLayout2.setVisibility(View.GONE);
                    titleLayout1.setVisibility(View.VISIBLE);
                }
                editText.clearFocus();
                KeyboardUtil.hide(editText, this);
                editText.setText("");
                break;
            case R.id.select_media_sort:
                // Folder tab in folder mode sorts folders, otherwise videos are sorted
                (mCurrentIndex == 0 && mFragmentSelectVideoFolder.getType() == 0
                        ? new VideoFolderSortDialog(this) : new VideoSortMenuDialog(this)).show(view);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection so it does not carry over to the next screen that uses
        // MediaCacheManager.
        MediaCacheManager.getInstance().clearSelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Applies the current keyword to the newly shown page, so both tabs filter by the same
        // text.
        if (position != curPageIndex) {
            searchMatching(keyWord);
            curPageIndex = position;
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // keyWord is assigned inside the condition, so a missing key restores "". Only a non-empty
        // keyword swaps the title for the search bar; each null check skips the swap for a layout
        // that was never bound.
        if (savedInstanceState != null && !TextUtils.isEmpty((keyWord = savedInstanceState.getString("editString", "")))) {
            if (titleLayout1 != null) {
                titleLayout1.setVisibility(View.GONE);
            }
            if (titleLayout2 != null) {
                titleLayout2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under "editString", the key onRestoreInstanceState reads back.
            outState.putString("editString", keyWord);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only the tab listener updates mCurrentIndex; onPageSelected updates curPageIndex
        // separately.
        mCurrentIndex = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Filters on every change, including the setText("") from the clear button, which restores
        // the full list.
        if (text != null) {
            keyWord = text.toString();
            searchMatching(keyWord);
        }
    }

}
