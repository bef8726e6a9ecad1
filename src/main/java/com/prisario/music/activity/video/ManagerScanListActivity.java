/*
 * Shows the folder-level media sets returned by MediaLibrary in a single-column list and lets the
 * user hide or unhide each folder. bindView sets up the toolbar, the list and the empty-state
 * helper, then calls loadData. loadDataInBackgroundThread fills the shared mediaSets field, and
 * onDataLoaded passes that same field to the adapter and switches the empty view. Each row's
 * holder toggles its folder through MediaLibrary. When that call succeeds, the holder flips the
 * local flag, redraws every row and tells PlayerController that the list changed.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.PlayerController;
import data.MediaLibrary;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.theme.ThemeManager;

import util.ListUtil;

import java.util.List;

import widget.EmptyViewHelper;

public class ManagerScanListActivity extends BaseActivity {

    private CustomToolbarLayout toolbarLayout;
    private MusicRecyclerView recyclerView;
    private MediaSetAdapter adapter;
    /**
     * Raw list of MediaSet items. It stays null until loadDataInBackgroundThread assigns it.
     */
    private List mediaSets;
    private EmptyViewHelper emptyViewHelper;

    @Override
    protected void bindView(View view, Bundle arg1) {
        toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.manager_scan_list);
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // mediaSets is still null here; getItemCount turns that into zero rows until setMediaSets
        // delivers the loaded list.
        adapter = new MediaSetAdapter(mediaSets, this);
        recyclerView.setAdapter(adapter);
        // 下面是没有视频录像的一些处理
        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.no_video_file_tips_main));
        emptyViewHelper.setImageVisible(true);
        emptyViewHelper.setEmptyIcon(R.drawable.history_empty);
        // Called last, because onDataLoaded uses adapter and emptyViewHelper, and both are created
        // above.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_manager_scanlist_activity;
    }

    @Override
    protected Object loadDataInBackgroundThread(Object arg2) {
        // The result goes into the field as well as being returned, and onDataLoaded reads the
        // field rather than its argument.
        mediaSets = MediaLibrary.queryMediaSets(1, 4, true);
        return mediaSets;
    }

    @Override
    protected void onDataLoaded(Object arg1, Object arg2) {
        adapter.setMediaSets(mediaSets);
        // ListUtil.isEmpty decides the empty state, so both a null result and an empty list show
        // the empty view.
        if (ListUtil.isEmpty(mediaSets)) {
            emptyViewHelper.showEmpty();
        } else {
            emptyViewHelper.hideEmpty();
        }
    }

    /**
     * Keeps its own reference to the list, so the activity must call setMediaSets after replacing
     * its field or the adapter keeps showing the old one.
     */
    public class MediaSetAdapter extends RecyclerView.Adapter {
        private List mediaSets;
        private Context context;

        public MediaSetAdapter(List mediaSets, Context context) {
            this.mediaSets = mediaSets;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return mediaSets == null ? 0 : mediaSets.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((MediaSetViewHolder) viewHolder, position);
        }

        @Override
        public MediaSetViewHolder onCreateViewHolder(ViewGroup arg1, int arg2) {
            return new MediaSetViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.layout_manager_scan_list_item, arg1, false));
        }

        public void bindItem(MediaSetViewHolder viewHolder, int position) {
            // Casts each element to MediaSet, so the list must hold only MediaSet objects.
            viewHolder.bindMediaSet((MediaSet) mediaSets.get(position));
        }

        public void setMediaSets(List mediaSets) {
            this.mediaSets = mediaSets;
            notifyDataSetChanged();
        }

    }

    /**
     * One folder row. The mediaSet field is replaced on each bind, so a click acts on the folder
     * currently shown.
     */
    public class MediaSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView hideView;
        private MediaSet mediaSet;

        public MediaSetViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            hideView = (TextView) itemView.findViewById(R.id.hide);
            hideView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the current hidden flag as the first argument, so a hidden folder sends true
            // and a shown one sends false. The local flag and the UI change only when the call
            // returns true, so a failed call leaves the row as it was.
            if (MediaLibrary.setFolderVisible(mediaSet.isHidden(), mediaSet.getPath())) {
                mediaSet.setHidden(!mediaSet.isHidden());
                // Refreshes the whole adapter, which rebinds this row with the new strikethrough
                // and label.
                adapter.notifyDataSetChanged();
                PlayerController.getInstance().notifyMusicListChanged();
            }
        }

        public void bindMediaSet(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            // A hidden folder's name is struck through across its full length, from 0 to
            // ss.length().
            if (mediaSet.isHidden()) {
                SpannableString ss = new SpannableString(mediaSet.getName());
                StrikethroughSpan span = new StrikethroughSpan();
                ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(ss);
            } else {
                nameView.setText(mediaSet.getName());
            }
            hideView.setText(mediaSet.isHidden() ? R.string.list_show : R.string.list_hide);

            ThemeManager.getInstance().applyTheme(itemView);
            // Set after applyTheme so this is the last color applied to hideView: the accent color
            // for hidden rows and the normal item text color otherwise.
            hideView.setTextColor(mediaSet.isHidden() ? ThemeManager.getInstance().getCurrentTheme().getAccentColor()
                    : ThemeManager.getInstance().getCurrentTheme().getItemTextColor());
        }

    }

}
