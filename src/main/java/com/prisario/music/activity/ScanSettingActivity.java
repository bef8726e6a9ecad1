/*
 * Lets the user browse storage folders, tick the ones to scan, and hand the ticked paths back to
 * the caller. The caller's earlier choice arrives in the "selectPaths" extra and fills
 * selectedPaths before the layout is built. The start button returns that set under the same key
 * with RESULT_OK. A FileNavigator rooted at ScanRootProvider supplies the rows for the current
 * level, and refreshView must run after each navigation to retitle the toolbar and rebind the
 * adapter. Media sets are loaded off the UI thread into fileList so each row can show how many
 * items sit under its folder.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import executor.BackgroundExecutor;
import data.MediaLibrary;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.view.SelectBox;
import com.lb.library.storage.StorageHelper;
import com.mine.videoplayer.R;

import app.artwork.IconResources;
import app.drawable.MediaSetUtil;

import app.theme.Theme;
import app.theme.ThemeManager;

import browser.FileNavigator;
import browser.ScanRootProvider;
import browser.ScrollPosition;

import app.bus.Subscribe;

import event.QueueChangedEvent;

import util.ColorUtil;
import util.DensityUtil;
import util.ListUtil;
import util.Logger;
import util.StatusBarUtil;
import util.ViewUtils;

import image.ImageLoader;

import listener.BrowserListener;

import style.ThemeStyles;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ScanSettingActivity extends BaseActivity implements BrowserListener {
    private ScanSettingActivity.FileAdapter adapter;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final List<MediaSet> fileList = new ArrayList<>();

    private FileNavigator browser;
    /**
     * Keyed by the depth of the level that was left. An entry is written when a folder is opened
     * and removed on the way back.
     */
    private SparseArray<ScrollPosition> scrollPositions = new SparseArray<>();
    /**
     * A LinkedHashSet keeps the order in which paths were ticked and drops duplicates, so the
     * returned list holds each path once, in the order first added.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();

    /**
     * Depth 0 is the root list, so it gets the fixed title and no subtitle. Deeper levels show the
     * folder name, with its full path as the subtitle.
     */
    private void refreshView() {
        LyricFile file = browser.getCurrentFile();
        if (file.getRank() == 0) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(file.getName());
            toolbar.setSubtitle(file.getPath());
        }
        adapter.setItems(browser.getItems());
    }

    /**
     * requestCode is passed through so the caller can match the result. The list is read back as
     * strings, so it should hold only strings.
     */
    public static void start(Activity activity, ArrayList paths, int requestCode) {
        Intent it = new Intent(activity, ScanSettingActivity.class);
        it.putExtra("selectPaths", paths);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    public void onBrowserReady() {
        // Once the navigator reports it is ready, this activity becomes its listener and the rows
        // are rebuilt from its items.
        browser.setBrowserListener(this);
        refreshView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // This runs before setContentView, so the preselected paths are in place when the first
        // rows bind and show their ticks. A missing intent or extra leaves the set empty.
        Intent it = getIntent();
        if (it != null) {
            ArrayList<String> paths = it.getStringArrayListExtra("selectPaths");
            if (paths != null) {
                selectedPaths.addAll(paths);
            }
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The navigator must exist before refreshView below, which reads its current file and
        // items.
        this.browser = new FileNavigator(getApplicationContext(), new ScanRootProvider(), 0);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScanSettingActivity.FileAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // The set is copied into an ArrayList, so the result travels under the same key and list
        // type that start() uses.
        findViewById(R.id.scan_setting_path_start).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("selectPaths", new ArrayList<>(selectedPaths));
            setResult(Activity.RESULT_OK, data);
            finish();
        });
        // refreshView fills the first level. onMusicListChanged is called with a null event only
        // to start the first load of counts. The StorageHelper listener added here is removed
        // again in onDestroy.
        refreshView();
        onMusicListChanged(null);
        StorageHelper.addListener(this);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Only views tagged "scanButton" get the outlined background, built from 4dp and 1.5dp
        // sizes and the theme's primary and extra text colours. Returning true stops the base
        // class from also handling the tag.
        if ("scanButton".equals(tag)) {
            ViewUtils.setBackground(view, ColorUtil.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 4), DensityUtil.dp2px(view.getContext(), 1.5f), theme.getPrimaryColor(), theme.getItemTextExtraColor()));
            ((TextView) view).setTextColor(theme.getItemTextColor());
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager.getInstance().setViewTag(recyclerView, ThemeStyles.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getTitleSecondaryTextColor());
        }
    }

    @Override
    public void onBackPressed() {
        // navigateUp returns false at the top level, and only then does the screen close through
        // super.
        if (browser.navigateUp(browser.getCurrentFile())) {
            refreshView();
            int depth = browser.getCurrentFile().getRank();
            if (Logger.DEBUG) Log.i("ActivityBrowser", "back depth : " + depth);
            // After moving up, the current depth is the key that onClick stored when this level
            // was left. The entry is deleted, so a later visit to another folder at the same depth
            // does not reuse it. Example: opening a rank 2 folder stores key 1; going back lands
            // at rank 1 and restores key 1.
            ScrollPosition position = (ScrollPosition) scrollPositions.get(depth, null);
            scrollPositions.delete(depth);
            if (position != null) {
                layoutManager.scrollToPositionWithOffset(position.position, position.offset);
            }
            return;
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        // The query runs on the background executor. Its result is posted to the UI thread before
        // fileList and the adapter are touched, since rows read fileList while binding. A null
        // result keeps the old list and counts.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaSet> items = MediaLibrary.queryMediaSets(0, -6, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (items != null) {
                            fileList.clear();
                            fileList.addAll(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        StorageHelper.removeListener(this);
        super.onDestroy();
    }

    /**
     * Holds the navigator's item list as given; each item is cast to LyricFile when it is bound.
     */
    private class FileAdapter extends RecyclerView.Adapter {
        private List items;
        private LayoutInflater inflater;

        public void setItems(List items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        FileAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(this.items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied to each row as it binds, so reused rows also get the current
            // theme.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((FileViewHolder) holder).bind((LyricFile) this.items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileViewHolder(this.inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private TextView titleView;
        private TextView extraView;
        private ImageView icon;
        private LyricFile file;
        private SelectBox checkBox;

        /**
         * Adds up the counts of every set whose path is the given path or lies below it, so nested
         * folders are included. Sets with a null path are skipped, and the result is 0 until fileList has
         * loaded.
         */
        private int countMediaInPath(String path) {
            int total = 0;
            for (MediaSet set : fileList) {
                if (set.getPath() != null && (set.getPath().equals(path)
                        || set.getPath().startsWith(path.endsWith("/") ? path : path + "/"))) {
                    total += set.getCount();
                }
            }
            return total;
        }

        @Override
        public void onSelectChanged(SelectBox view, boolean needAnim, boolean selected) {
            // Only changes reported with needAnim true edit selectedPaths; changes reported with
            // false leave the set as it is.
            if (needAnim) {
                Set set = selectedPaths;
                String path = file.getPath();
                if (selected) {
                    set.add(path);
                } else {
                    set.remove(path);
                }
            }
        }

        public void bind(LyricFile file) {
            this.file = file;
            int resId;
            // Rank 1 rows are the storage roots. For them, isSelected picks the SD card icon when
            // true and the internal storage icon when false. Deeper rows use the folder icon.
            if (file.getRank() == 1) {
                if (file.isSelected()) {
                    resId = R.drawable.vector_sd_card;
                    ImageLoader.loadResource(icon, resId);
                } else {
                    resId = R.drawable.vector_internal_storage;
                    ImageLoader.loadResource(icon, resId);
                }
            } else {
                resId = IconResources.getFolderIcon();
                ImageLoader.loadResource(icon, resId);
            }
            // The tick comes from selectedPaths, so a recycled holder shows the right state for
            // its new path. The count scans all of fileList on every bind.
            checkBox.setSelected(selectedPaths.contains(file.getPath()));
            titleView.setText(file.getName());
            extraView.setText(MediaSetUtil.formatSongCount(countMediaInPath(file.getPath())));
        }

        FileViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            icon = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only directories are opened, and only when navigateInto succeeds; tapping a plain
            // file does nothing.
            if (this.file.isDirectory() && browser.navigateInto(this.file, false)) {
                if (Logger.DEBUG) Log.i("ActivityBrowser", "forward depth : " + this.file.getRank());
                // The scroll position is taken before refreshView replaces the rows. It is stored
                // under the parent depth (rank minus one), so onBackPressed finds it after
                // navigating up. With no visible child, the offset falls back to 0.
                ScrollPosition position = new ScrollPosition();
                position.position = layoutManager.findFirstVisibleItemPosition();
                View firstChild = layoutManager.getChildAt(0);
                position.offset = firstChild == null ? 0 : firstChild.getTop();
                scrollPositions.put(this.file.getRank() - 1, position);
                refreshView();
            }
        }
    }
}
