/*
 * Shows a horizontal strip of shortcut items with 4dp spacing; the items come from
 * FolderMenuFactory. loadData builds the list and onDataLoaded stores it and refreshes the
 * adapter, which binds each TopItem to a title and an icon. Each item's integer type selects what
 * a click opens, and some targets open only after AdManager.runAfterAd has run. A theme change
 * rebinds all items, and each bind reapplies the theme tags through the holder.
 */
package ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.AdManager;
import app.drawable.FolderMenuFactory;
import app.drawable.MediaSetUtil;
import app.player.common.MediaItemUtils;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.ActivityFile;
import com.prisario.music.activity.video.FolderVideoActivity;
import com.prisario.music.activity.video.VideoPlayListActivity;
import com.prisario.music.activity.video.VideoPrivacyActivity;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;
import com.prisario.music.model.video.TopItem;
import util.DensityUtil;
import util.ListUtil;
import util.ViewUtils;
import com.prisario.music.view.SpaceItemDecoration;
import com.prisario.video.activity.ActivityNetWork;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import java.util.List;

public class TopFragment extends BaseFragment
{
    private TopAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Stays unset until the first load completes; onDataLoaded replaces it as a whole.
     */
    private List items;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_top_layout;
    }

    /**
     * This runs in the background. The loaded list is returned here and assigned to items on the
     * main thread in onDataLoaded.
     */
    @Override
    protected Object loadData(Object o)
    {
        return loadTopItems(5);
    }

    /**
     * The list comes entirely from FolderMenuFactory for the current activity.
     */
    private List loadTopItems(int count)
    {
        return FolderMenuFactory.buildTopMenuItems(activity);
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle)
    {
        recyclerView = view.findViewById(R.id.top_recyclerview);
        // Each call adds another decoration, so the 4dp spacing is added only once, here in
        // initViews.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 4f)));
        setupRecyclerView();
        // Starts the load after the adapter is attached, so onDataLoaded can notify it.
        reloadData();
    }

    private void setupRecyclerView()
    {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // Horizontal, so the shortcuts scroll sideways in a single row.
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new TopAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDataLoaded(Object o, Object o1)
    {
        // The list is replaced and the whole strip is redrawn.
        items = (List) o1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onThemeChanged(Theme theme)
    {
        super.onThemeChanged(theme);
        // The adapter is only created in initViews, so a theme change that comes first is ignored.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public class TopAdapter extends RecyclerView.Adapter<TopAdapter.TopHolder>
    {

        @Override
        public TopHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = getLayoutInflater().inflate(R.layout.item_top_optiopn_layout, parent, false);
            return new TopHolder(view);
        }

        @Override
        public int getItemCount()
        {
            return ListUtil.size(items);
        }

        @Override
        public void onBindViewHolder(TopHolder viewHolder, int position)
        {
            viewHolder.bind((TopItem) items.get(position), position);
        }

        class TopHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ThemeTagListener
        {

            private TextView titleView;
            private ImageView iconView;
            private TopItem item;
            private int position;

            public TopHolder(View itemView)
            {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                iconView = itemView.findViewById(R.id.icon);
                itemView.setOnClickListener(this);
            }

            public void bind(TopItem item, int position)
            {
                this.item = item;
                this.position = position;
                titleView.setText(item.getTitle());
                iconView.setImageResource(item.getIconRes());
                // Passing this holder as listener sends the itemTextColor tag to interpretTag each
                // time a cell is bound.
                ThemeManager.getInstance().applyTheme(itemView, this);
            }

            @Override
            public boolean interpretTag(Theme theme, Object key, View view)
            {
                if ("itemTextColor".equals(key))
                {
                    // Text views get their text color and image views get a tint: one fixed color
                    // in light themes and the theme's primary text color otherwise. The key is
                    // reported as handled for any view type.
                    if (view instanceof TextView)
                    {
                        ((TextView) view).setTextColor(theme.isLightTheme() ? 0xff7a7e85 : theme.getPrimaryTextColor());
                    }
                    else if (view instanceof ImageView)
                    {
                        ViewUtils.setImageTint((ImageView) view, theme.isLightTheme() ? 0xff7a7e85 : theme.getPrimaryTextColor());
                    }
                    return true;
                }
                // Returns false for any other key, so this listener does not handle it.
                return false;
            }

            @Override
            public void onClick(View v)
            {

                // Type 0 opens FolderVideoActivity with the set built by
                // MediaSetUtil.createRecentAddSet, after the ad step with flag true. Type 1 opens
                // VideoPlayListActivity, type 2 ActivityFile, and type 4 ActivityNetWork, each
                // right away. Any other type does nothing.
                if (item.getType() == 0)
                {
                    AdManager.runAfterAd(activity, true, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FolderVideoActivity.start(activity, MediaSetUtil.createRecentAddSet(activity, 1));
                        }
                    });
                }
                else if (item.getType() == 1)
                {
                    VideoPlayListActivity.start(activity);
                }
                else if (item.getType() == 2)
                {
                    AndroidUtil.start(activity, ActivityFile.class);
                }
                else if (item.getType() == 3)
                {
                    // Type 3 shows the privacy guide while MediaItemUtils asks for it; otherwise
                    // it opens VideoPrivacyActivity after the ad step with flag false.
                    if (MediaItemUtils.shouldShowPrivacyGuide())
                    {
                        MediaItemUtils.showPrivacyGuide(activity);
                    }
                    else
                    {
                        AdManager.runAfterAd(activity, false, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AndroidUtil.start(activity, VideoPrivacyActivity.class);
                            }
                        });
                    }
                }
                else if (item.getType() == 4)
                {
                    AndroidUtil.start(activity, ActivityNetWork.class);
                }
            }
        }
    }
}
