package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.bus.Subscribe;
import app.dialog.LrcFileDialog;
import storage.StorageUtils;

/**
 * Folder browser for choosing a lyric (or subtitle) file for one media item. It starts at the
 * storage roots; folders open in place, a file is bound to the item, and back goes up a level.
 */
public class ActivityLrcBrowser extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Posted when a lyric or subtitle file was chosen for an item, so the screens and dialogs that
     * led here close.
     */
    public static class LyricFinishedEvent {
    }

    private MediaItem mediaItem;
    private boolean subtitle;
    /**
     * The folder shown, or null for the list of storage roots.
     */
    private String currentPath;
    private final List<LyricFile> entries = new ArrayList<>();
    private EntryAdapter adapter;
    private TextView pathView;

    public static void start(Context context, MediaItem mediaItem, boolean subtitle) {
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("music", mediaItem);
        intent.putExtra("subtitle", subtitle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        mediaItem = getIntent().getParcelableExtra("music");
        subtitle = getIntent().getBooleanExtra("subtitle", false);
        if (mediaItem == null) {
            AndroidUtil.end(this);
            return;
        }
        findViewById(R.id.lrc_browser_back).setOnClickListener(this);
        pathView = findViewById(R.id.lrc_browser_path);
        ListView listView = findViewById(R.id.lrc_browser_list);
        listView.setEmptyView(findViewById(R.id.lrc_browser_empty));
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshData();
    }

    /**
     * Lists the current folder again, e.g. after a file was renamed or deleted.
     */
    public void refreshData() {
        pathView.setText(currentPath == null ? "" : currentPath);
        loadData(currentPath);
    }

    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        List<LyricFile> list = new ArrayList<>();
        if (param == null) {
            for (Object root : StorageUtils.getStorageVolumes(this)) {
                list.add(new LyricFile(String.valueOf(root)));
            }
            return list;
        }
        File[] children = new File((String) param).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory() || ActivityLyricList.isLyricFile(child.getName(), subtitle)) {
                    list.add(new LyricFile(child));
                }
            }
        }
        // Folders first, each group by name.
        Collections.sort(list, new Comparator<LyricFile>() {
            @Override
            public int compare(LyricFile a, LyricFile b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        // A listing that finishes after the user moved on is dropped.
        if (param == null ? currentPath != null : !param.equals(currentPath)) {
            return;
        }
        entries.clear();
        entries.addAll((List<LyricFile>) result);
        adapter.notifyDataSetChanged();
    }

    private boolean isRoot(String path) {
        for (Object root : StorageUtils.getStorageVolumes(this)) {
            if (String.valueOf(root).equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LyricFile entry = entries.get(position);
        if (entry.isDirectory()) {
            currentPath = entry.getPath();
            refreshData();
        } else {
            ActivityLyricList.bindFile(mediaItem, entry.getPath(), subtitle);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LyricFile entry = entries.get(position);
        if (entry.isDirectory()) {
            return false;
        }
        LrcFileDialog.newInstance(entry).show(getSupportFragmentManager(), null);
        return true;
    }

    @Subscribe
    public void onLyricFinished(LyricFinishedEvent event) {
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_browser_back) {
            onBackPressed();
        }
    }

    /**
     * Goes up one folder; from a storage root to the root list, and from there out.
     */
    @Override
    public void onBackPressed() {
        if (currentPath == null) {
            AndroidUtil.end(this);
            return;
        }
        currentPath = isRoot(currentPath) ? null : new File(currentPath).getParent();
        refreshData();
    }

    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.activity_lrc_browser_item, parent, false);
            LyricFile entry = entries.get(position);
            ((TextView) view.findViewById(R.id.lrc_browser_item_name)).setText(currentPath == null ? entry.getPath() : entry.getName());
            view.findViewById(R.id.lrc_browser_item_folder).setVisibility(entry.isDirectory() ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
