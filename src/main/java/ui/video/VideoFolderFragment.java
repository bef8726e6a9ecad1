/*
 * Lists video folders, filtered by a search keyword, and hands a tapped folder to the parent
 * VideoOrFolderFragment, which switches to the video list for that folder. loadData queries the
 * folder sets, and onDataLoaded stores them and reapplies the current keyword through
 * filterFolders. showFolders then pushes the result into FolderAdapter and switches between the
 * list and the empty view. QueueChangedEvent reloads the folders, and a theme change redraws the
 * rows and restyles the view.
 */
package ui.video;

import app.bus.Subscribe;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.drawable.ShareUtils;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.mine.videoplayer.R;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import data.MediaLibrary;

import event.QueueChangedEvent;

import adapter.BaseRecyclerAdapter;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.DateUtil;

import widget.EmptyViewHelper;

public class VideoFolderFragment extends BaseFragment {
    private MusicRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private EmptyViewHelper emptyHelper;
    private CustomToolbarLayout toolbarLayout;
    private MediaSet set;
    private FolderAdapter adapter;
    /**
     * Full folder list from the last load; filterFolders always filters from it.
     */
    private List folders = new ArrayList();
    /**
     * Reused buffer for matches; the adapter may hold this same list, so its contents change on
     * the next filter call.
     */
    private List filteredFolders = new ArrayList();
    private String keyword = "";

    /**
     * The keyword may be null, and filterFolders treats null like an empty keyword and shows every
     * folder.
     */
    public static VideoFolderFragment newInstance(MediaSet mediaSet, String editText) {
        VideoFolderFragment fragment = new VideoFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        bundle.putString("editString", editText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_video_folder;
    }

    @Override
    protected Object loadData(Object input) {
        // Queries with fixed arguments, so the result does not depend on this fragment's set or
        // keyword.
        return MediaLibrary.queryMediaSets(1, -6, true);
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.set = getArguments().getParcelable("set");
            this.keyword = getArguments().getString("editString");
        }
        DateUtil.init();
        setHasOptionsMenu(true);
        this.toolbarLayout = rootView.findViewById(R.id.custom_toolbar_layout);
        // The toolbar is hidden and pull-to-refresh is disabled, so reloads come from initViews
        // and QueueChangedEvent rather than a swipe.
        toolbarLayout.setVisibility(View.GONE);
        this.recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
        this.recyclerView.setFastScrollEnabled(true);
        this.recyclerView.setHasFixedSize(true);
        adapter = new FolderAdapter(inflater);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        this.refreshLayout.setEnabled(false);
        emptyHelper = new EmptyViewHelper(this.recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyHelper.setEmptyText(((BaseActivity) activity).getString(R.string.no_video_file_tips_main));
        emptyHelper.setImageVisible(true);
        emptyHelper.setEmptyIcon(R.drawable.history_empty);
        // Called only after the adapter and empty helper exist, which showFolders needs.
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object input, Object result) {
        folders = (List) result;
        // Reapplies the stored keyword so that a search typed before the folders arrived still
        // filters them.
        filterFolders(keyword);
    }

    @Override
    public void updateFloatButton(CustomFloatingActionButton floatingButton, RecyclerLocationView locationView) {
        super.updateFloatButton(floatingButton, locationView);
        // Hides the floating button and the list location view on this screen.
        floatingButton.setShowEnabled(false);
        locationView.setAllowShown(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent event) {
        reloadData();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Rebuilds the options menu and rebinds the rows so that the highlight colour and folder
        // icon follow the new theme, then restyles the rest of the view.
        super.onThemeChanged(theme);
        ((BaseActivity) activity).supportInvalidateOptionsMenu();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ThemeManager.getInstance().applyTheme(rootView);
    }

    /**
     * Matches folder names as case-insensitive substrings, and a null name never matches. Example:
     * the keyword cam matches Camera.
     */
    public void filterFolders(String keyword) {
        this.keyword = keyword;
        this.filteredFolders.clear();
        if (!TextUtils.isEmpty(keyword)) {
            for (MediaSet mediaSet : (List<MediaSet>) folders) {
                if (mediaSet.getName() != null && mediaSet.getName().toLowerCase().contains(keyword.toLowerCase())) {
                    filteredFolders.add(mediaSet);
                }
            }
            showFolders(filteredFolders, this.keyword);
        } else {
            // 显示全部
            showFolders(folders, "");
        }
    }

    /**
     * Does nothing before initViews creates the adapter; the adapter keeps the list reference it
     * is given.
     */
    public void showFolders(List songs, String keyword) {
        if (this.adapter != null) {
            this.adapter.setItems(songs, keyword);
            if (adapter.getItemCount() > 0) {
                emptyHelper.hideEmpty();
            } else {
                emptyHelper.showEmpty();
            }
        }
    }

    /**
     * A plain RecyclerView adapter whose holders are BaseViewHolder subclasses; it keeps the
     * keyword so that rows can highlight folder names.
     */
    private class FolderAdapter extends RecyclerView.Adapter {
        private String keyword;
        private List folders;
        private LayoutInflater inflater;

        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BaseRecyclerAdapter.BaseViewHolder) holder, position);
        }

        public void bindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            ((FolderViewHolder) holder).bind((MediaSet) folders.get(position));
        }

        @Override
        public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FolderViewHolder(inflater.inflate(R.layout.layout_video_folder_play_list_select, viewGroup, false));
        }

        public String getKeyword() {
            return keyword;
        }

        public void setItems(List folders, String keyword) {
            this.folders = folders;
            this.keyword = keyword;
            notifyDataSetChanged();
        }
    }

    private class FolderViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        ImageView thumbView;
        TextView nameView;
        TextView countView;
        private MediaSet set;

        public FolderViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.video_folder_item_image);
            nameView = (TextView) itemView.findViewById(R.id.video_folder_item_name);
            countView = (TextView) itemView.findViewById(R.id.video_folder_item_count);
            itemView.setOnClickListener(this);
        }


        public void bind(MediaSet mediaSet) {
            this.set = mediaSet;
            // While a search is active, the keyword is highlighted in the accent colour; otherwise
            // the name is shown plain.
            if (!TextUtils.isEmpty(adapter.getKeyword())) {
                nameView.setText(ShareUtils.highlight(mediaSet.getName(), adapter.getKeyword(), ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
            } else {
                nameView.setText(mediaSet.getName());
            }
            String videoTitle = mediaSet.getCount() + "  " + ((BaseActivity) activity).getResources().getString(R.string.des_video_count);
            String videosTitle = mediaSet.getCount() + "  " + ((BaseActivity) activity).getResources().getString(R.string.des_videos_count);
            // Only a count of exactly 1 uses the singular string; any other count, including 0,
            // uses the plural. Example: 3 gives 3, two spaces, then the plural text.
            String countText = (mediaSet.getCount() == 1 ? videoTitle : videosTitle);
            countView.setText(countText);
            // The folder icon follows the theme: white in night themes, themed otherwise.
            ImageLoader.loadResource(thumbView, ThemeManager.getInstance().getCurrentTheme().isNightTheme() ? R.drawable.vector_main_folder_white_ : R.drawable.vector_main_folder_theme);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        /**
         * Requires the parent to be a VideoOrFolderFragment; mode 1 there opens the video list for
         * this folder.
         */
        @Override
        public void onClick(View v) {
            ((VideoOrFolderFragment) getParentFragment()).showPage(1, set);
        }
    }
}
