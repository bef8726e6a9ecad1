/*
 * Shows a horizontal strip of downloaded media items and lets the user open the full download
 * screen or play an item. initViews builds the list and calls reloadData, and onDataLoaded then
 * stores the result as a List and hands it to PreviewAdapter. PreviewAdapter binds each entry
 * through PreviewViewHolder. A RefreshEvent, or a QueueChangedEvent that reports a changed queue,
 * runs reloadData again, so the strip follows the download data. The fragment's items field is
 * shared: the adapter shows it, and every holder passes it to the player as the playback list.
 */
package app.download;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.MediaSetUtil;
import app.player.PlayerController;
import app.player.common.MediaItemUtils;
import app.player.common.TimeFormatter;
import app.player.common.VideoPlayHelper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.video.activity.ActivityDownload;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import app.bus.Subscribe;

import event.QueueChangedEvent;

import util.ColorUtil;
import util.DensityUtil;
import util.ListUtil;
import util.ViewUtils;

import image.ImageLoader;
import image.ImageRequest;

import java.util.List;

import app.download.DownloadDataProvider;

import app.event.RefreshEvent;

public class DownloadPreviewFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private PreviewAdapter previewAdapter;
    /**
     * Latest loaded list. Holders read this field directly as the playlist when an item is tapped,
     * so it must match what the adapter shows.
     */
    private List items;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_pre_layout;
    }

    @Override
    protected Object loadData(Object param) {
        // Returns the shared download data provider as the load result, whatever param is passed.
        return DownloadDataProvider.getInstance();
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The header row is the click target that opens the full download screen, handled in
        // onClick.
        rootView.findViewById(R.id.ll_download_pre).setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // Horizontal and not reversed, so previews scroll sideways in load order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        previewAdapter = new PreviewAdapter();
        recyclerView.setAdapter(previewAdapter);
        // The adapter must already be set before reloading, because onDataLoaded writes the result
        // straight into it.
        reloadData();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Claims the listImageIcon tag. ImageViews get a tint for the light or dark theme, and
        // only views that already have a click listener also get a ripple background, so plain
        // icons show no press feedback. It returns true even for non-ImageViews so the base class
        // never restyles them; other tags go to the base class.
        if ("listImageIcon".equals(tag)) {
            if (view instanceof ImageView) {
                ViewUtils.setImageTint((ImageView) view, theme.isLightTheme() ? 0xFF879FB9 : 0x80FFFFFF);
                if (view.hasOnClickListeners())
                    ViewUtils.setBackground(view, ColorUtil.createRipple(Color.TRANSPARENT, theme.getBackgroundColor()));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        this.items = (List) result;
        previewAdapter.setItems(items);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_download_pre) {
            // Casts the host to BaseActivity, so this fragment must live inside one.
            ActivityDownload.start((BaseActivity) activity, false, true);
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof RefreshEvent) {
            reloadData();
        }
    }

    @Subscribe
    public void onMediaQueueChanged(QueueChangedEvent event) {
        // Reloads only when the event says the queue really changed, so other queue events cause
        // no extra load.
        if (event.isQueueChanged()) {
            reloadData();
        }
    }

    public class PreviewAdapter extends RecyclerView.Adapter<PreviewViewHolder> {

        private List items;

        @Override
        public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_download_finish_preview_layout, parent, false);
            return new PreviewViewHolder(view);
        }

        public void setItems(List items) {
            this.items = items;
            // Redraws every row, because no per-item change is worked out.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(items);
        }

        @Override
        public void onBindViewHolder(PreviewViewHolder holder, int position) {
            // Each element is taken to be a MediaItem; any other element fails the cast here.
            holder.bind((MediaItem) items.get(position));
        }
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder implements ThemeTagListener, View.OnClickListener {

        private ImageView album;
        private TextView title;
        private TextView size;
        private MediaItem item;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.album);
            title = itemView.findViewById(R.id.title);
            size = itemView.findViewById(R.id.size);
            itemView.setOnClickListener(this);
            // Theme tags inside the row are applied once, when the holder is created, with this
            // holder as the tag listener.
            ThemeManager.getInstance().applyTheme(itemView, this);
        }


        public void bind(MediaItem item) {
            this.item = item;
            ImageLoader.load(album, new ImageRequest(item).setPlaceholder(MediaSetUtil.getFolderIcon(false, false)));
            // An empty title shows the unknown text; otherwise the display-name helper supplies
            // the text, which may differ from the raw title.
            title.setText(TextUtils.isEmpty(item.getTitle())? getString(R.string.text_unknown) : MediaItemUtils.getDisplayName(item));
            // The view named size gets the formatted date, and only when the date is positive; a
            // zero or negative date shows the unknown text.
            if (item.getDate() > 0) {
                size.setText(TimeFormatter.formatDate(item.getDate()));
            } else {
                size.setText(getString(R.string.text_unknown));
            }
        }

        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            // Only the ripple tag is handled here: a transparent base, the theme background as
            // highlight, and an 8dp value converted to pixels. Returning false leaves all other
            // tags to the default handling.
            if ("ripple".equals(tag)) {
                ViewUtils.setBackground(view, ColorUtil.createRipple(Color.TRANSPARENT, theme.getBackgroundColor(), DensityUtil.dp2px(activity, 8.0F)));
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // Sets the player's current tag to the download label before playback starts, then
            // plays this item within the fragment's whole items list, so the neighbouring previews
            // form the queue.
            PlayerController.getInstance().setCurrentTag(getResources().getString(R.string.download));
            VideoPlayHelper.playVideoItem(activity, items, item);
        }
    }
}
