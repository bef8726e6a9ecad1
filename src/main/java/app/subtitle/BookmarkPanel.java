/*
 * Shows a bookmark overlay for the playing video, with a seek bar carrying tag marks, a play/pause
 * button, an add button and a list of positions saved for the current item's path. Bookmarks come
 * from MediaLibrary.queryBookmarks through loadData into updateData, which replaces the bookmarks
 * list shared by the adapter, the seek bar tags and the activity. Player updates and bookmark
 * edits arrive as EventBus events, registered in onResume and removed in onPause. onShow replays
 * the current item and play state through the same handlers, so the view starts in step with the
 * player. New bookmarks are taken at the seek bar's last reported progress, and two saves must be
 * at least 1000 apart in position.
 */
package app.subtitle;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.player.PlayerController;
import app.player.common.NavigationBarUtils;
import app.player.common.TimeFormatter;
import app.player.common.VideoViewHelper;

import data.MediaLibrary;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.recycle.SmoothGridLayoutManager;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import app.event.VideoBookmarkEvent;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

import app.bus.Subscribe;

import music.MusicChangedEvent;

import event.MusicProgressEvent;
import playback.MusicStateEvent;

import util.DensityUtil;
import util.ListUtil;

import decoration.SpacingItemDecoration;

import java.util.List;

import task.DelayedTaskRunner;

import app.bus.EventBus;

import app.video.dialog.VideoBookmarkDialog;
import util.ScreenUtils;

public class BookmarkPanel extends BaseOverlay implements View.OnClickListener, ThemeTagListener, SeekBar2.OnSeekBarChangeListener {

    private LinearLayout rootLayout;
    private SeekBar2 seekBar;
    private TextView currentTimeText;
    private TextView maxTimeText;
    private ImageView playButton;
    private MusicRecyclerView recyclerView;
    private BookmarkAdapter adapter;
    /**
     * Item whose path keys both bookmark queries and inserts; taken in createView and replaced on
     * each MusicChangedEvent while showing.
     */
    private MediaItem currentItem;
    /**
     * Last value reported by onProgressChanged, whether it came from playback or a drag; this is
     * the position saveBookmark stores.
     */
    private int currentProgress;
    /**
     * Position of the last saved bookmark. Starting at -1000 lets a first save at position 0 pass
     * the throttle, since |0 - (-1000)| = 1000.
     */
    private int lastSavedPosition = -1000;
    /**
     * Shared with the adapter, the seek bar tag points and the activity; stays null until the
     * first updateData.
     */
    private List<VideoBookmark> bookmarks;
    private int selectedIndex = -1;

    public BookmarkPanel(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * Accepts a position at least 1000 away from the last save in either direction. For example,
     * with a last save of 5000, a position of 5800 gives 800 and is refused, while 6000 is
     * accepted.
     */
    private boolean shouldSave(long currentPosition) {
        return Math.abs(currentPosition - lastSavedPosition) >= 1000;
    }

    /**
     * Saves with an empty name, which the row binding turns into a title built from the formatted
     * time. lastSavedPosition is updated before the insert, so a failed insert still blocks
     * further saves within 1000 of that position.
     */
    private void saveBookmark() {
        if (shouldSave(currentProgress)) {
            lastSavedPosition = currentProgress;
            VideoBookmark bookmark = new VideoBookmark();
            bookmark.setPath(currentItem.getPath());
            bookmark.setName("");
            bookmark.setPosition(currentProgress);
            bookmark.setCreateTime(System.currentTimeMillis());

            if (MediaLibrary.insertBookmark(bookmark)) {
                // The reload runs 100 ms later and carries the new bookmark; updateData scrolls to
                // a selected bookmark when it is found in the reloaded list.
                DelayedTaskRunner.runDelayed("insetbook", ()->{
                    refreshWithSelection(bookmark);
                }, 100);
            }
        }
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    @Override
    protected View createView() {
        // Read here so that loadData has a path even before any MusicChangedEvent arrives.
        currentItem = PlayerController.getInstance().getCurrentItem();
        View view = activity.getLayoutInflater().inflate(R.layout.layout_video_bookmark, null);
        ThemeManager.getInstance().applyTheme(view, this);
        view.findViewById(R.id.back).setOnClickListener(this);

        rootLayout = view.findViewById(R.id.bmk_root);
        // Returning true consumes every touch on the root, so taps on empty parts of the panel do
        // not fall through to the views beneath.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        view.findViewById(R.id.ll_add).setOnClickListener(this);

        seekBar = view.findViewById(R.id.bmk_seek);
        seekBar.setOnSeekBarChangeListener(this);

        currentTimeText = view.findViewById(R.id.bookmark_current_time);
        maxTimeText = view.findViewById(R.id.bookmark_max_time);

        playButton = view.findViewById(R.id.bmk_play);
        playButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        // A span count of 1 gives a single-column list.
        SmoothGridLayoutManager layoutManager = new SmoothGridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        int spacing = DensityUtil.dp2px(activity, 12f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(activity, 1f),
                0x1AFFFFFF, spacing, spacing, true, false));
        adapter = new BookmarkAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Puts the player back into its fullscreen UI once the base dismissal has run.
        VideoViewHelper.setFullscreenUi(activity, true);
    }


    @Subscribe
    public void onMediaChanged(MusicChangedEvent event) {
        if (isShowing()) {
            currentItem = event.getItem();
            seekBar.setMax(currentItem.getDuration());
            seekBar.setProgress(PlayerController.getInstance().getPosition());
            maxTimeText.setText(TimeFormatter.formatDuration(currentItem.getDuration()));
            refresh();
        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        // Playback updates are skipped while the bar is pressed, so the position being dragged is
        // not overwritten by the playing position.
        if (isShowing() && !seekBar.isPressed()) {
            seekBar.setProgress(event.getPosition());
        }
    }


    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        if (isShowing()) {
            playButton.setSelected(event.isPlaying());
        }
    }

    @Subscribe
    public void onVideoBookChanged(VideoBookmarkEvent event) {
        int status = event.getAction();
        VideoBookmark bookmark = event.getBookmark();
        if (status == 0) {
            // The lookup relies on VideoBookmark equality. The adapter is notified with the same
            // index that the list removal then uses.
            int deletePosition = bookmarks.indexOf(bookmark);
            if (deletePosition != -1) {
                adapter.notifyItemRemoved(deletePosition);
                bookmarks.remove(bookmark);
                activity.setVideoBookmarks(bookmarks);
                // Clears the throttle tied to the deleted bookmark. A deleted one at 5000 can be
                // re-added at 5000 because |5000 - (-1000)| >= 1000.
                if (lastSavedPosition == bookmark.getPosition()) {
                    lastSavedPosition = -1000;
                }
            }
            // The seek bar tag is removed even when the bookmark was not found in the list.
            seekBar.removeTagPoint(bookmark);
        } else if (status == 1) {
            refresh();
        }
    }

    @Override
    protected Object loadData(Object data) {
        // Runs the query for the current item's path; its result is handed to updateData as the
        // result argument.
        return MediaLibrary.queryBookmarks(currentItem.getPath());
    }

    @Override
    protected void updateData(Object selectedItem, Object result) {
        // selectedItem is an optional bookmark to scroll to, and result is the list from loadData.
        // The new list is pushed to the adapter, the seek bar tags and the activity in that order.
        VideoBookmark bookmark = (VideoBookmark) selectedItem;
        bookmarks = (List<VideoBookmark>) result;
        adapter.notifyDataSetChanged();
        if (bookmark != null) {
            int index = bookmarks.indexOf(bookmark);
            if (index != -1) {
                recyclerView.smoothScrollToPosition(index);
            }
        }
        seekBar.setTagPoints(bookmarks);
        activity.setVideoBookmarks(bookmarks);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Handles only the bmk_button tag on ViewGroups, painting a rounded rectangle in the
        // current accent colour. Returning false leaves every other tag to the theme manager.
        if ("bmk_button".equals(tag) && view instanceof ViewGroup) {
            view.isSelected();
            float radius = 10.0f;
            // RoundRectShape takes eight values as x/y radius pairs for the four corners, so every
            // corner gets 10 px.
            float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            ShapeDrawable bg = new ShapeDrawable();
            bg.setShape(new RoundRectShape(radiusArray, null, null));
            bg.getPaint().setColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
            view.setBackground(bg);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onDismiss();
        } else if (id == R.id.bmk_play) {
            PlayerController.getInstance().togglePlayPause();
        } else if (id == R.id.ll_add) {
            saveBookmark();
        }
    }


    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        if (PlayerController.getInstance().isAbRepeat() && !PlayerController.getInstance().inLoopRange(seekBar.getProgress())) {
            PlayerController.getInstance().seekTo(PlayerController.getInstance().getLoopStart());

        } else {
            PlayerController.getInstance().seekTo(seekBar.getProgress());
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        currentProgress = progress;
        currentTimeText.setText(TimeFormatter.formatDuration(progress));
    }


    /**
     * In portrait the sides get 10 dp and the bottom gets the navigation bar height plus 8 dp. In
     * landscape both sides get the navigation bar height and the bottom gets 8 dp. The top is
     * always the status bar height.
     */
    public void updatePadding() {
        if (!isShowing()) {
            return;
        }
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int top = ScreenUtils.getStatusBarHeight(activity);
        int left = portrait ? DensityUtil.dp2px(activity, 10) : NavigationBarUtils.getNavigationBarHeight(activity);
        int right = portrait ? DensityUtil.dp2px(activity, 10) : NavigationBarUtils.getNavigationBarHeight(activity);
        int bottom = portrait ? (NavigationBarUtils.getNavigationBarHeight(activity) + DensityUtil.dp2px(activity, 8)) : DensityUtil.dp2px(activity, 8);
        rootLayout.setPadding(left, top, right, bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes every @Subscribe handler in this panel to the event bus; onPause removes them
        // again.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onShow() {
        // Runs after super.onShow, because the replayed handlers do nothing unless isShowing() is
        // true.
        super.onShow();
        updatePadding();
        onMediaChanged(MusicChangedEvent.create(PlayerController.getInstance().getCurrentItem()));
        onMusicStateChanged(MusicStateEvent.create(PlayerController.getInstance().isPlaying2(), 1));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation decides the padding scheme, so it is recomputed on each configuration
        // change.
        updatePadding();
    }

    /**
     * Binds rows directly from the panel's bookmarks list, so each replacement or removal of that
     * list must be followed by a notify call.
     */
    public class BookmarkAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public BookmarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = activity.getLayoutInflater().inflate(R.layout.item_bookmark_layout, parent, false);
            return new BookmarkHolder(view);
        }

        public void bindBookmark(BookmarkHolder holder, int position) {
            holder.bind(bookmarks.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindBookmark((BookmarkHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(bookmarks);
        }

        /**
         * Tapping the row seeks to the bookmark; tapping the more icon opens VideoBookmarkDialog
         * anchored at that icon.
         */
        public class BookmarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameText;
            TextView positionText;
            ImageView moreButton;

            private VideoBookmark bookmark;

            public BookmarkHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_book_name);
                positionText = itemView.findViewById(R.id.tv_book_position);
                moreButton = itemView.findViewById(R.id.image_more);
                moreButton.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            public void bind(VideoBookmark bookmark) {
                // Keeps the bookmark for the click handler. An unnamed bookmark shows the
                // bookmark_title string filled with its formatted position.
                this.bookmark = bookmark;
                String formatted = TimeFormatter.formatDuration(bookmark.getPosition());
                nameText.setText(TextUtils.isEmpty(bookmark.getName()) ? activity.getString(R.string.bookmark_title, formatted) : bookmark.getName());
                positionText.setText(formatted);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.image_more) {
                    new VideoBookmarkDialog(activity, bookmark).show(v);
                } else {
                    PlayerController.getInstance().seekTo(bookmark.getPosition());
                }
            }
        }
    }
}
