/*
 * Lists one directory's children as two row kinds. Subdirectory rows carry a folder and file count
 * line; video rows carry a thumbnail, a duration and a more button. An uncounted directory row
 * starts a background DirectoryLoader pass when bound, and the result is drawn back through
 * MainHandler. Every tap, on a row or on its more button, goes to one FileItemClickListener, and
 * the fragment tells them apart by the clicked view's id.
 */
package app.videofile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawable.MediaSetUtil;
import app.player.common.TimeFormatter;

import com.mine.videoplayer.R;

import executor.BackgroundExecutor;
import util.ListUtil;
import util.MainHandler;

import java.util.List;

import image.ImageLoader;
import image.ImageRequest;

import app.filetree.DirectoryNode;
import app.filetree.FileNode;
import app.filetree.VideoItemNode;

import app.theme.ThemeManager;

public class VideoFileAdapter extends RecyclerView.Adapter {
    /**
     * Holds FileNodes whose isDirectory result must match their class, true for DirectoryNode and
     * false for VideoItemNode, or the casts in onBindViewHolder fail.
     */
    private List items;
    private FileItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;

    public VideoFileAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(FileItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a directory row and 1 a file row. onCreateViewHolder picks the layout from
        // this value, so the two must agree.
        return ((FileNode) items.get(position)).isDirectory() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new DirectoryHolder(inflater.inflate(R.layout.layout_video_directory_item, parent, false));
        }
        return new VideoFileHolder(inflater.inflate(R.layout.layout_video_file_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileNode item = (FileNode) items.get(position);
        if (item.isDirectory()) {
            ((DirectoryHolder) holder).bind((DirectoryNode) item);
        } else {
            ((VideoFileHolder) holder).bind((VideoItemNode) item);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtil.size(items);
    }

    private class DirectoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView descView;
        private ImageView iconView;
        private DirectoryNode node;

        public DirectoryHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.file_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.file_item_title);
            descView = (TextView) itemView.findViewById(R.id.file_item_desc);
            itemView.setOnClickListener(this);
        }

        void bind(DirectoryNode directoryNode) {
            node = directoryNode;
            titleView.setText(directoryNode.getTitle());
            // A counted node shows its numbers at once. An uncounted one keeps the description
            // INVISIBLE, so the row's height is unchanged, and starts a background count.
            if (node.isCounted()) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(MediaSetUtil.buildCountText(context, node.getFolderCount(), node.getFileCount(), node.getType() == 0));
            } else {
                descView.setVisibility(View.INVISIBLE);
                loadAsync();
            }
            ThemeManager.getInstance().applyTheme(itemView);
        }

        protected void loadAsync() {
            // The job keeps the node it was queued for: a rebind meanwhile reassigns the field.
            final DirectoryNode queued = node;
            BackgroundExecutor.getExecutor().execute(() -> run(queued));
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(node, v);
            }
        }

        protected Object loadInBackground(DirectoryNode node) {
            if (node.isDirectory()) {
                // The counted flag is set before loading, so if the same node is rebound while
                // this load runs, it takes the counted branch and queues no second load.
                node.setCounted(true);
                // Runs on the executor thread and loads the directory into the node in place; the
                // same node is returned.
                DirectoryLoader.loadDirectory(context, node);
            }
            return node;
        }

        protected void onLoadFinished(Object object) {
            // Reads the holder's current node, not the loaded result. If the view was rebound
            // meanwhile, it shows the new node's state, and the object argument goes unused.
            if (node.isCounted()) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(MediaSetUtil.buildCountText(context, node.getFolderCount(), node.getFileCount(), node.getType() == 0));
            } else {
                descView.setVisibility(View.INVISIBLE);
            }
        }

        private void run(DirectoryNode queued) {
            final Object result = loadInBackground(queued);
            // The result goes back through MainHandler so the views are not set from the executor
            // thread.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onLoadFinished(result);
                }
            });
        }
    }

    private class VideoFileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView frameView;
        private ImageView moreButton;
        private TextView titleView;
        private TextView descView;
        private VideoItemNode item;

        public VideoFileHolder(View itemView) {
            super(itemView);
            frameView = (ImageView) itemView.findViewById(R.id.file_item_video_frame);
            moreButton = (ImageView) itemView.findViewById(R.id.file_item_more);
            titleView = (TextView) itemView.findViewById(R.id.file_item_title);
            descView = (TextView) itemView.findViewById(R.id.file_item_desc);
            itemView.setOnClickListener(this);
            // The row and the more button share this onClick; VideoFileFragment checks the view id
            // to open a menu dialog instead of playing.
            moreButton.setOnClickListener(this);
        }

        void bind(VideoItemNode videoItemNode) {
            item = videoItemNode;
            titleView.setText(videoItemNode.getTitle());
            descView.setText(TimeFormatter.formatDuration(videoItemNode.getMediaItem().getDuration()));
            int placeHolderRes;
            // Media type 1 gets the folder icon and other types get getSetIcon(-1); the chosen
            // resource is set as the placeholder on the image request.
            if (videoItemNode.getMediaItem().getMediaType() == 1) {
                placeHolderRes = MediaSetUtil.getFolderIcon(false, false);
            } else {
                placeHolderRes = MediaSetUtil.getSetIcon(-1);
            }
            ImageLoader.load(frameView, new ImageRequest(videoItemNode.getMediaItem()).setPlaceholder(placeHolderRes));
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item, v);
            }
        }
    }
}
