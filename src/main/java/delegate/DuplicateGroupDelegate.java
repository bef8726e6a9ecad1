/*
 * Binds each DuplicateGroup as a list cell whose video rows are inflated inside one LinearLayout,
 * not as separate adapter items. setActivity must run before bindView, because the activity
 * supplies the header string and the size formatting. Whether a video is picked is read from the
 * group's selected-items list. The row listener changes that list, then syncs the check box and
 * the PlayQueue with it.
 */
package delegate;

import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import java.io.File;
import java.util.List;

import app.subtitle.PlayQueue;
import app.theme.Theme;
import app.theme.ThemeManager;
import entity.DuplicateGroup;
import recycler.ItemSelector;

/**
 * Shows a {@link DuplicateGroup} of the duplicate finder: a header with the number and total size
 * of the videos, then one row per video (thumbnail, name, size, length and folder) with a check
 * box. Tapping a row picks or drops the video through the {@link ItemSelector} and mirrors the
 * pick in the shared PlayQueue, which holds the videos the screen will delete.
 */
public class DuplicateGroupDelegate implements ItemDelegate {

    private final ItemSelector selector;
    /**
     * Left null until setActivity; bindView and bindVideo dereference it without a check.
     */
    private BaseActivity activity;

    public DuplicateGroupDelegate(ItemSelector selector) {
        this.selector = selector;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return item instanceof DuplicateGroup;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_duplicate_group;
    }

    @Override
    public void bindView(DelegateHolder holder, Object item, int position) {
        final DuplicateGroup group = (DuplicateGroup) item;
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        List<MediaItem> videos = group.getItems();
        // Summed as long so large files do not overflow; an empty group shows a count of 0 and a
        // zero size.
        long totalSize = 0;
        for (MediaItem video : videos) {
            totalSize += video.getSize();
        }
        TextView title = holder.getView(R.id.duplicate_group_title);
        title.setText(activity.getString(R.string.video_list_videos_count, String.valueOf(videos.size()))
                + " \u00B7 " + Formatter.formatFileSize(activity, totalSize));
        title.setTextColor(theme.getItemTextExtraColor());

        LinearLayout container = holder.getView(R.id.duplicate_group_items);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Rows are reused when the recycled group had as many videos, else rebuilt.
        if (container.getChildCount() != videos.size()) {
            container.removeAllViews();
            for (int i = 0; i < videos.size(); i++) {
                inflater.inflate(R.layout.item_duplicate_video, container, true);
            }
        }
        // Child i is bound to video i, which relies on the rebuild above leaving exactly one row
        // per video.
        for (int i = 0; i < videos.size(); i++) {
            bindVideo(container.getChildAt(i), group, videos.get(i), theme);
        }
    }

    private void bindVideo(View row, final DuplicateGroup group, final MediaItem video, Theme theme) {
        TextView name = row.findViewById(R.id.duplicate_video_name);
        name.setText(video.getTitle());
        name.setTextColor(theme.getItemTextColor());
        TextView info = row.findViewById(R.id.duplicate_video_info);
        // The folder is the path's parent directory, for example "/sdcard/Movies" for
        // "/sdcard/Movies/a.mp4"; it is null when there is no path or no parent, and then the info
        // line leaves it out.
        String folder = video.getPath() != null ? new File(video.getPath()).getParent() : null;
        info.setText(Formatter.formatFileSize(activity, video.getSize()) + "  "
                + DateUtils.formatElapsedTime(video.getDuration() / 1000) + (folder != null ? "  " + folder : ""));
        info.setTextColor(theme.getItemTextExtraColor());
        ImageView thumb = row.findViewById(R.id.duplicate_video_thumb);
        if (video.getPath() != null) {
            Glide.with(thumb).load(new File(video.getPath())).centerCrop().into(thumb);
        } else {
            // A reused row may still have a load pending for an earlier video, so the request is
            // cleared before the image is emptied.
            Glide.with(thumb).clear(thumb);
            thumb.setImageDrawable(null);
        }
        final CheckBox check = row.findViewById(R.id.duplicate_video_check);
        // The check box state comes from the group's list at bind time, and the listener is
        // replaced on every bind so it captures the current group and video.
        check.setChecked(group.getSelectedItems().contains(video));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a selector, the toggle is left to it; without one, the selected list is
                // flipped here directly.
                if (selector != null) {
                    selector.toggle(group, video);
                } else if (group.getSelectedItems().contains(video)) {
                    group.getSelectedItems().remove(video);
                } else {
                    group.getSelectedItems().add(video);
                }
                // The list is read again after toggling, so the check box and the PlayQueue follow
                // whatever the toggle actually did.
                boolean picked = group.getSelectedItems().contains(video);
                check.setChecked(picked);
                if (picked) {
                    PlayQueue.getInstance().addItem(video);
                } else {
                    PlayQueue.getInstance().removeItem(video);
                }
            }
        });
    }
}
