/*
 * Binds a watch-history group as a row containing a vertical list of its watch entries, each shown
 * with its name and URL and offering a menu or playback on click. This delegate is chosen only
 * when the list supplied by setItems holds exactly one entry, and it uses the plain recyclerview
 * layout for the row. bindView casts the row object to WatchHistoryGroup, installs a new vertical
 * LinearLayoutManager and HistoryAdapter on the row's RecyclerView, and passes the group's items
 * to the adapter. Clicks rely on the activity stored by setActivity, which therefore has to be set
 * before rows are shown.
 */
package app.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.entity.WatchItem;
import com.mine.videoplayer.R;

import app.theme.ThemeManager;

import util.ListUtil;

import download.DownloadManager;

import video.dialog.WatchItemMenuDialog;

import watch.WatchHistoryGroup;

import java.util.List;

import delegate.ItemDelegate;
import delegate.DelegateHolder;

public class WatchHistoryDelegate implements ItemDelegate
{

    private BaseActivity activity;
    private List items;
    private HistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private WatchHistoryGroup item;

    @Override
    public void setActivity(BaseActivity baseActivity)
    {
        activity = baseActivity;
    }

    @Override
    public boolean isForViewType(Object obj, int position)
    {
        // obj and position are not consulted; the answer depends only on the outer list, e.g. size
        // 1 gives true, while sizes 0 or 2 give false.
        return ListUtil.size(items) == 1;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void bindView(DelegateHolder delegateHolder, Object obj, int position)
    {
        RecyclerView recyclerView = (RecyclerView) delegateHolder.getConvertView().findViewById(R.id.recyclerview);
        this.item = (WatchHistoryGroup) obj;
        // The layout manager and adapter are recreated on each bind, replacing whatever the fields
        // held for an earlier row.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new HistoryAdapter());
        adapter.setData(item.getItems());
    }


    public void setItems(List list)
    {
        items = list;
    }

    public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder>
    {
        /**
         * Entries of one group, set through setData; getItemCount and bindItem both read from this
         * list.
         */
        private List items;

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View view = LayoutInflater.from(WatchHistoryDelegate.this.activity).inflate(R.layout.item_watch_history_layout,
                    viewGroup, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder historyViewHolder, int position)
        {
            bindItem(historyViewHolder, position);
        }

        public void bindItem(HistoryViewHolder historyViewHolder, int position)
        {
            historyViewHolder.bind((WatchItem) items.get(position));
        }


        @Override
        public int getItemCount()
        {
            return ListUtil.size(items);
        }

        public void setData(List list)
        {
            this.items = list;
            // Full refresh: every visible row is rebound after the list is swapped.
            notifyDataSetChanged();
        }
    }


    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private WatchItem item;
        private TextView nameView;
        private TextView urlView;
        private ImageView moreButton;

        public HistoryViewHolder(View view)
        {
            super(view);
            this.moreButton = (ImageView) view.findViewById(R.id.image_more);
            nameView = (TextView) view.findViewById(R.id.name);
            urlView = (TextView) view.findViewById(R.id.url);
            moreButton.setOnClickListener(this);
            // The more icon and the whole row route to the same onClick, which branches on the
            // view id.
            view.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
        }

        public void bind(WatchItem watchItem)
        {
            this.item = watchItem;
            nameView.setText(watchItem.getName());
            urlView.setText(watchItem.getUrl());
        }

        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.image_more)
            {
                WatchItemMenuDialog.newInstance(item).show(activity.getSupportFragmentManager(), null);
            }
            else
            {
                // Any click that is not on the more icon plays the URL of the entry bound most
                // recently to this holder.
                DownloadManager.play(activity, item.getUrl(), false);
            }
        }
    }


}
