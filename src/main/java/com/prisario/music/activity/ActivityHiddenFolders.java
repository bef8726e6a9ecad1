package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;
import data.MediaLibrary;
import executor.BackgroundExecutor;

/**
 * The music folders hidden from the library, each with a button that shows it again.
 */
public class ActivityHiddenFolders extends BaseActivity implements View.OnClickListener {
    private final List<MediaSet> folders = new ArrayList<>();
    private FolderAdapter adapter;

    public static void open(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(R.id.hidden_folders_back).setOnClickListener(this);
        ListView listView = findViewById(R.id.hidden_folders_list);
        listView.setEmptyView(findViewById(R.id.hidden_folders_empty));
        adapter = new FolderAdapter();
        listView.setAdapter(adapter);
        loadData();
    }

    /**
     * The hidden music folders (set -17).
     */
    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        return MediaLibrary.queryMediaSets(0, -17, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        folders.clear();
        folders.addAll((List<MediaSet>) result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hidden_folders_back) {
            AndroidUtil.end(this);
        } else if (v.getTag() instanceof MediaSet) {
            showFolder((MediaSet) v.getTag());
        }
    }

    /**
     * Makes the folder visible again; the row goes once the library took the change.
     */
    private void showFolder(final MediaSet folder) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean shown = MediaLibrary.setFolderVisible(true, folder.getPath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shown) {
                            folders.remove(folder);
                            adapter.notifyDataSetChanged();
                            AudioController.getInstance().notifyMusicListChanged();
                        }
                    }
                });
            }
        });
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.layout_manager_scan_list_item, parent, false);
            MediaSet folder = folders.get(position);
            ((TextView) view.findViewById(R.id.name)).setText(folder.getPath());
            TextView showView = view.findViewById(R.id.hide);
            showView.setText(R.string.list_show);
            showView.setTag(folder);
            showView.setOnClickListener(ActivityHiddenFolders.this);
            return view;
        }
    }
}
