/*
 * Finds lyric or subtitle files for one media item by walking every storage volume, and lets the
 * user bind one. bindView reads the item and the subtitle flag, then refresh calls loadData; the
 * background step collects matching files recursively, ranks those whose name contains the item's
 * title ahead of the rest and sorts by name, and onDataLoaded puts them into the files list that
 * FileAdapter shows. Tapping a row calls bindFile, which stores the binding and posts
 * LyricFinishedEvent, and onLyricFinished ends the screen when that event arrives.
 * onLyricPathChanged keeps the list in step after a rename or delete.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.Locale;

import app.bus.EventBus;
import app.bus.Subscribe;
import app.dialog.LrcFileDialog;
import app.lyric.store.LrcFileUtil;
import storage.StorageUtils;

/**
 * Lists the lyric files (or, for a video, the subtitle files) found on the storage for one media
 * item, those whose name matches the item first. Choosing one binds it to the item; a long press
 * offers rename and delete; the browse button opens the folder browser.
 */
public class ActivityLyricList extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Suffixes are compared against the lower-cased name, so they must be written in lower case;
     * "Song.LRC" matches ".lrc".
     */
    private static final String[] LYRIC_SUFFIXES = {".lrc", ".txt"};
    private static final String[] SUBTITLE_SUFFIXES = {".srt", ".ass", ".ssa", ".vtt", ".sub", ".smi"};
    /**
     * How deep below a storage root the search goes.
     */
    private static final int MAX_DEPTH = 8;

    private MediaItem mediaItem;
    /**
     * Chooses both the suffix list and which binding bindFile stores, and is passed on to the
     * folder browser.
     */
    private boolean subtitle;
    /**
     * Written by onDataLoaded and onLyricPathChanged; row positions index it directly.
     */
    private final List<LyricFile> files = new ArrayList<>();
    private FileAdapter adapter;
    private View emptyView;
    private View progressView;

    /**
     * Without the flag the screen lists lyric files.
     */
    public static void start(Context context, MediaItem mediaItem) {
        start(context, mediaItem, false);
    }

    /**
     * @param subtitle true to list subtitle files instead of lyric files
     */
    public static void start(Context context, MediaItem mediaItem, boolean subtitle) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("music", mediaItem);
        intent.putExtra("subtitle", subtitle);
        context.startActivity(intent);
    }

    /**
     * True when the file name ends with one of the lyric (or subtitle) suffixes.
     */
    public static boolean isLyricFile(String name, boolean subtitle) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : subtitle ? SUBTITLE_SUFFIXES : LYRIC_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the chosen file to the item and tells the open lyric screens and dialogs.
     */
    public static void bindFile(MediaItem mediaItem, String path, boolean subtitle) {
        if (subtitle) {
            LrcFileUtil.setSubtitlePath(mediaItem, path);
        } else {
            LrcFileUtil.bindLyricFile(mediaItem, path);
        }
        EventBus.getInstance().post(new ActivityLrcBrowser.LyricFinishedEvent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Same keys as start; a missing flag means lyric mode.
        mediaItem = getIntent().getParcelableExtra("music");
        subtitle = getIntent().getBooleanExtra("subtitle", false);
        if (mediaItem == null) {
            AndroidUtil.end(this);
            return;
        }
        findViewById(R.id.lyric_list_back).setOnClickListener(this);
        findViewById(R.id.lyric_list_browse).setOnClickListener(this);
        ((TextView) findViewById(R.id.lyric_list_title)).setText(mediaItem.getTitle());
        emptyView = findViewById(R.id.lyric_list_empty);
        progressView = findViewById(R.id.lyric_list_progress);
        ListView listView = findViewById(R.id.lyric_list);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refresh();
    }

    /**
     * The empty view is hidden while loading so it does not flash before the results arrive.
     */
    private void refresh() {
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadData();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        List<LyricFile> found = new ArrayList<>();
        for (Object root : StorageUtils.getStorageVolumes(this)) {
            // String.valueOf of each volume entry is used as the root path, so each entry's string
            // form must be a directory path.
            collect(new File(String.valueOf(root)), 0, found);
        }
        // An empty title gives an empty key, and the isEmpty check then ranks every file 1, since
        // contains("") would be true for all names.
        final String key = TextUtils.isEmpty(mediaItem.getTitle()) ? "" : mediaItem.getTitle().toLowerCase(Locale.ROOT);
        // Files whose name contains the item's title come first, then by name.
        for (LyricFile file : found) {
            // Example: title "Hello" and files "hello.lrc", "abc.lrc", "Hello (live).txt" get
            // ranks 0, 1, 0 and sort to "Hello (live).txt", "hello.lrc", "abc.lrc", because a
            // space sorts before a dot.
            file.setRank(!key.isEmpty() && file.getName().toLowerCase(Locale.ROOT).contains(key) ? 0 : 1);
        }
        Collections.sort(found, new Comparator<LyricFile>() {
            @Override
            public int compare(LyricFile a, LyricFile b) {
                if (a.getRank() != b.getRank()) {
                    // Ranks are only 0 or 1, so the subtraction cannot overflow.
                    return a.getRank() - b.getRank();
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return found;
    }

    private void collect(File dir, int depth, List<LyricFile> out) {
        // listFiles returns null for an unreadable folder or a non-folder, which ends that branch.
        File[] children = dir.listFiles();
        if (children == null || depth > MAX_DEPTH) {
            return;
        }
        for (File child : children) {
            // Hidden folders and app data are skipped; they hold no user lyrics.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                // "Android" is skipped only directly under a storage root; a deeper folder with
                // that name is still searched, and the match is case-sensitive.
                if (!"Android".equals(child.getName()) || depth > 0) {
                    collect(child, depth + 1, out);
                }
            } else if (isLyricFile(child.getName(), subtitle)) {
                LyricFile file = new LyricFile(child);
                // The modification time is stored with the file but plays no part in the sort
                // above.
                file.setLastModified(child.lastModified());
                out.add(file);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        // The background step always returns a list, possibly empty, so there is no null case
        // here.
        files.clear();
        files.addAll((List<LyricFile>) result);
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A file of the list was renamed (new path) or deleted (null new path).
     */
    public void onLyricPathChanged(String oldPath, String newPath) {
        for (int i = 0; i < files.size(); i++) {
            if (TextUtils.equals(files.get(i).getPath(), oldPath)) {
                if (newPath == null) {
                    files.remove(i);
                } else {
                    LyricFile renamed = new LyricFile(newPath);
                    renamed.setRank(files.get(i).getRank());
                    files.set(i, renamed);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onLyricFinished(ActivityLrcBrowser.LyricFinishedEvent event) {
        AndroidUtil.end(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The screen is not closed here; that is left to onLyricFinished.
        bindFile(mediaItem, files.get(position).getPath(), subtitle);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the row's click, which would bind the file,
        // does not also fire.
        LrcFileDialog.newInstance(files.get(position)).show(getSupportFragmentManager(), null);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyric_list_back) {
            AndroidUtil.end(this);
        } else if (v.getId() == R.id.lyric_list_browse) {
            // The browser gets the same item and the same lyric or subtitle mode.
            ActivityLrcBrowser.start(this, mediaItem, subtitle);
        }
    }

    /**
     * Each row shows the file name and its parent folder, so files with the same name in different
     * folders can be told apart.
     */
    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            LyricFile file = files.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(file.getName());
            ((TextView) view.findViewById(android.R.id.text2)).setText(file.getParentPath());
            return view;
        }
    }
}
