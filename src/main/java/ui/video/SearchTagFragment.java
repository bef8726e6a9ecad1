/*
 * Shows saved search entries as a vertical list, with a title that is visible only while the list
 * has items. Entries are loaded from SearchInfoDao through the base class's loadData and
 * onDataLoaded path, started by reloadData. Add and remove events arriving in onCustomEvent then
 * keep the list current. Tapping an entry posts a SearchInfoEvent through AudioController, and
 * tapping its delete icon asks SearchHistory to delete it. The adapter is not changed by that tap;
 * the row leaves only when a SearchInfoRemovedEvent arrives.
 */
package ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.SearchHistory;

import app.player.AudioController;

import com.prisario.mediaplayer.entity.SearchInfo;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import data.SearchInfoDao;

import decoration.ListDividerDecoration;

import event.SearchInfoAddedEvent;
import event.SearchInfoEvent;
import event.SearchInfoRemovedEvent;

import app.theme.ThemeManager;

import util.DensityUtil;
import util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchTagFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private TextView titleView;
    private SearchTagAdapter adapter;

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof SearchInfoAddedEvent) {
            SearchInfo info = ((SearchInfoAddedEvent) event).getSearchInfo();
            // New entries go to the top of the list, so the title can be shown because at least
            // one item now exists.
            adapter.addFirst(info);
            if (adapter.getItemCount() > 0) {
                titleView.setVisibility(View.VISIBLE);
            }
        } else if (event instanceof SearchInfoRemovedEvent) {
            SearchInfo info = ((SearchInfoRemovedEvent) event).getSearchInfo();
            // The entry is matched by equals through indexOf, and an entry that is not in the list
            // is ignored.
            adapter.removeItem(info);
            if (adapter.getItemCount() == 0)
                titleView.setVisibility(View.GONE);
        }
    }

    public static SearchTagFragment newInstance() {
        return new SearchTagFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_search_tag;
    }

    @Override
    protected Object loadData(Object data) {
        return SearchInfoDao.queryAll();
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.title);
        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Rows are separated by 1dp dividers in the current theme's divider colour.
        recyclerView.addItemDecoration(new ListDividerDecoration(DensityUtil.dp2px(activity, 1), ThemeManager.getInstance().getCurrentTheme().getDividerColor(), DensityUtil.dp2px(activity, 16)));
        adapter = new SearchTagAdapter();
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter and title are in place, because onDataLoaded uses
        // both.
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        List list = (List) result;
        // A null or empty result hides the title, and the result replaces the adapter's items as a
        // whole.
        titleView.setVisibility(ListUtil.isEmpty(list) ? View.GONE : View.VISIBLE);
        adapter.setItems(list);
    }

    public class SearchTagAdapter extends RecyclerView.Adapter {

        private List items;

        public void addFirst(SearchInfo info) {
            // The list is created on demand, so an add event that arrives before loading finishes
            // still has a list to insert into.
            if (items == null) {
                items = new ArrayList();
            }
            items.add(0, info);
            notifyItemInserted(0);
        }

        public void removeItem(SearchInfo info) {
            int index = items.indexOf(info);
            // indexOf returns -1 for an entry that is not present, so this check skips it.
            if (index >= 0 && index < items.size()) {
                items.remove(index);
                notifyItemRemoved(index);
            }
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public SearchTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_search_tag_layout, parent, false);
            return new SearchTagHolder(view);
        }

        public void bindItem(SearchTagHolder holder, int position) {
            holder.bind((SearchInfo) items.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SearchTagHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(items);
        }
    }

    public class SearchTagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private SearchInfo info;
        private AppCompatImageView deleteView;

        public SearchTagHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            deleteView = itemView.findViewById(R.id.delete_iv);
            // The delete icon and the whole row share one listener, and onClick tells them apart
            // by which view was tapped.
            deleteView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        public void bind(SearchInfo info) {
            // The bound entry is stored because holders are reused, so clicks act on the entry
            // currently shown.
            this.info = info;
            nameView.setText(info.getName());
        }

        @Override
        public void onClick(View v) {
            if (v == deleteView) {
                SearchHistory.getInstance().delete(info);
            } else {
                AudioController.getInstance().postCustomEvent(SearchInfoEvent.create(info));
            }
        }
    }
}
