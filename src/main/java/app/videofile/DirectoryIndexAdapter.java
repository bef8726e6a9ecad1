/*
 * Shows the directory titles that VideoFileFragment lays out in a horizontal strip, and reports
 * the tapped DirectoryNode to the listener, which handles it like any other directory click.
 */
package app.videofile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;

import util.ListUtil;

import java.util.List;

import app.filetree.DirectoryNode;

import app.theme.ThemeManager;

public class DirectoryIndexAdapter extends RecyclerView.Adapter {
    /**
     * A raw list that onBindViewHolder casts to DirectoryNode, so it must hold only those; it
     * stays null until setItems is first called.
     */
    private List items;
    private FileItemClickListener listener;
    private LayoutInflater inflater;

    public DirectoryIndexAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
        return ListUtil.size(items);
    }

    public void setItems(List items) {
        this.items = items;
        // Takes the list by reference and rebinds every row; no per-item change is computed.
        notifyDataSetChanged();
    }

    public void setListener(FileItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndexHolder(inflater.inflate(R.layout.layout_video_index_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((IndexHolder) holder).bind((DirectoryNode) items.get(position));
    }

    private class IndexHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private DirectoryNode node;

        public IndexHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.file_item_title);
            itemView.setOnClickListener(this);
        }

        void bind(DirectoryNode directoryNode) {
            node = directoryNode;
            titleView.setText(directoryNode.getTitle());
            // The theme is applied on each bind, so the fragment's notifyDataSetChanged on a theme
            // change restyles rows already on screen.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // Reports the node from the latest bind; with no listener set, taps are ignored.
            if (listener != null) {
                listener.onItemClick(node, v);
            }
        }
    }
}
