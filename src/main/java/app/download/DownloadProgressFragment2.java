/*
 * Shows the download queue as a vertical list and keeps each row in step with DownloadManager2
 * callbacks and the shared DownloadSelection. initViews registers the fragment with both before
 * loading, and loadData fills downloadFiles and returns the pending files. onDataLoaded hands that
 * same list to DownloadAdapter and, when the autoDownload argument is set, queues each pending
 * file not already downloading. Progress, state and info callbacks look up the file's index and
 * send a typed payload through notifyItemChanged; bindPayloads copies it onto the DownloadFile and
 * redraws only that part of the row. Select mode, select-all, pause/start-all and delete requests
 * arrive as custom events, and a long press on a row posts the event that enters select mode.
 */
package app.download;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.common.TimeFormatter;
import app.download.DownloadDataProvider;
import video.dialog.DeleteTaskConfirmDialog;
import download.DownloadManager;
import download.DownloadManager2;
import download.DownloadSelection;
import event.BatchDeleteEvent;
import event.DeleteRequestEvent;
import event.DownloadInfoPayload;
import event.DownloadProgressPayload;
import event.DownloadStatePayload;
import event.DownloadToggleEvent;
import event.SelectAllEvent;
import event.SelectModeEvent;
import image.ImageLoader;
import app.drawable.MediaSetUtil;
import app.drawable.ShareUtils;
import app.player.AudioController;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;
import executor.BackgroundExecutor;
import util.ColorUtil;
import util.ListUtil;
import util.PathUtil;
import util.ToastUtil;
import util.ViewUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.video.entity.DownloadFile;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadProgressFragment2 extends BaseFragment implements DownloadManager2.DownloadListener, DownloadSelection.SelectionListener {
    private DownloadAdapter adapter;
    private View emptyView;
    /**
     * After onDataLoaded this is the same list object the adapter holds, so indexes taken from it
     * are used directly as adapter positions.
     */
    private List downloadFiles = new ArrayList();
    /**
     * True only when the list is not empty and every file in it is selected; while set, bind draws
     * every row as checked.
     */
    private boolean allSelected;
    /**
     * Read from the arguments in initViews; when true, onDataLoaded queues the pending files.
     */
    private boolean autoDownload;
    /**
     * While set, each row hides its remove and state buttons and shows its selector, and a row
     * click toggles selection.
     */
    private boolean selectMode;
    private RecyclerView recyclerView;

    /**
     * The "autoDownload" key must match the one read in initViews.
     */
    public static DownloadProgressFragment2 newInstance(boolean autoDownload) {
        DownloadProgressFragment2 fragment = new DownloadProgressFragment2();
        Bundle bundle = new Bundle();
        bundle.putBoolean("autoDownload", autoDownload);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes the file out of the adapter and the list, and posts a SelectModeEvent to leave select
     * mode once nothing remains. The adapter shares downloadFiles, so removeItem already drops the
     * entry and the second remove finds nothing for a file listed once. Does nothing before
     * initViews has created the adapter.
     */
    private void removeDownload(DownloadFile downloadFile) {
        if (this.adapter != null) {
            this.adapter.removeItem(downloadFile);
            this.downloadFiles.remove(downloadFile);
            // The empty view shows only when no download remains.
            this.emptyView.setVisibility(ListUtil.isEmpty(this.downloadFiles) ? View.VISIBLE : View.GONE);
            if (this.selectMode) {
                if (ListUtil.isEmpty(this.downloadFiles)) {
                    this.selectMode = false;
                    AudioController.getInstance().postCustomEvent(SelectModeEvent.create(false, 0));
                }
            }
        }
    }

    /**
     * Posts the loop to the RecyclerView's message queue instead of running it inline. Any file
     * that DownloadManager2 reports as already downloading is skipped rather than added as a task
     * again.
     */
    private void enqueueDownloads(final List pendingFiles) {
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pendingFiles.size(); i++) {
                    if (!DownloadManager2.getInstance().isDownloading((DownloadFile) pendingFiles.get(i))) {
                        DownloadManager2.getInstance().addTask((DownloadFile) pendingFiles.get(i));
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(DownloadFile downloadFile, long downloadedBytes, long totalBytes) {
        if (downloadFile != null) {
            int indexOf = this.downloadFiles.indexOf(downloadFile);
            // The multiplication is done in long before the cast, so 512 of 2048 bytes gives
            // 100*512/2048 = 25. A total of zero or less gives 0 and avoids dividing by zero.
            int percent = totalBytes > 0 ? (int) ((100 * downloadedBytes) / totalBytes) : 0;
            boolean percentChanged = false;
            // The percent is cached in the file's mediaType field. The row is redrawn only when
            // the whole-number percent changes, but the byte counts are stored on every call.
            if (percent != downloadFile.getMediaType()) {
                downloadFile.setMediaType(percent);
                percentChanged = true;
            }
            downloadFile.setFinishTime(downloadedBytes);
            downloadFile.setFileSize(totalBytes);
            // A file missing from the list (index -1) still has its fields updated, but no row is
            // redrawn.
            if (percentChanged && indexOf != -1) {
                this.adapter.notifyItemChanged(indexOf, DownloadProgressPayload.create(downloadedBytes, totalBytes, percent));
            }
        }
    }

    @Override
    public void onDownloadStarted(DownloadFile downloadFile) {
        if (downloadFile != null) {
            int indexOf = this.downloadFiles.indexOf(downloadFile);
            if (indexOf != -1) {
                // Posts state 2, the state for which updateState shows DownloadManager2's speed
                // text.
                this.adapter.notifyItemChanged(indexOf, DownloadStatePayload.create(2));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_progress_layout;
    }

    @Override
    protected Object loadData(Object param) {
        this.downloadFiles = DownloadDataProvider.loadDownloadFiles();
        return DownloadDataProvider.loadPendingFiles();
    }

    @Override
    public void onSelectedCountChanged(int selectedCount) {
        // allSelected becomes true only when the count is positive and equals the list size: 3 of
        // 3 gives true, while 2 of 3 or 0 of 0 gives false. A SelectAllEvent with the result is
        // posted on every call.
        boolean everySelected = true;
        if (selectedCount <= 0 || ListUtil.size(this.downloadFiles) != selectedCount) {
            everySelected = false;
        }
        this.allSelected = everySelected;
        AudioController.getInstance().postCustomEvent(SelectAllEvent.create(this.allSelected, 0, false));
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Without arguments, for example when the fragment is not built through newInstance,
        // autoDownload stays false.
        if (getArguments() != null) {
            this.autoDownload = getArguments().getBoolean("autoDownload");
        }
        // Vertical, not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new DownloadAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.emptyView = view.findViewById(R.id.emptyView);
        // The callbacks use recyclerView, adapter and emptyView, so both listeners are added only
        // after those fields are set.
        DownloadManager2.getInstance().addListener(this);
        DownloadSelection.getInstance().addListener(this);
        reloadData();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Only the custom_seekbar tag is handled here; every other tag goes to the base class. The
        // tag counts as handled even when the view is not a ProgressBar, so super never sees it.
        if (!"custom_seekbar".equals(tag)) {
            return super.interpretTag(theme, tag, view);
        }
        if (view instanceof ProgressBar) {
            ((ProgressBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(theme.isLightTheme() ? 855638016 : 872415231, theme.getAccentColor(), 10));
        }
        return true;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List pendingFiles = (List) result;
        // An empty list ends select mode. onSelectedCountChanged(0) first resets allSelected and
        // posts it, then the SelectModeEvent is posted.
        if (ListUtil.isEmpty(this.downloadFiles)) {
            this.emptyView.setVisibility(View.VISIBLE);
            if (this.selectMode) {
                this.selectMode = false;
                onSelectedCountChanged(0);
                AudioController.getInstance().postCustomEvent(SelectModeEvent.create(false, 0));
            }
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        // The adapter keeps this list object itself, so a removal through either reference changes
        // both.
        this.adapter.setItems(this.downloadFiles);
        if (this.autoDownload) {
            enqueueDownloads(pendingFiles);
        }
    }

    @Override
    public void onDownloadChanged(DownloadFile downloadFile) {
        if (downloadFile != null) {
            int indexOf = this.downloadFiles.indexOf(downloadFile);
            if (indexOf != -1) {
                this.adapter.notifyItemChanged(indexOf, DownloadStatePayload.create(downloadFile.getDownloadState()));
            }
        }
    }

    @Override
    public void onDownloadUpdated(DownloadFile downloadFile) {
        if (downloadFile != null) {
            int indexOf = this.downloadFiles.indexOf(downloadFile);
            if (indexOf != -1) {
                this.adapter.notifyItemChanged(indexOf, DownloadStatePayload.create(downloadFile.getDownloadState()));
            }
        }
    }

    @Override
    public void onCustomEvent(Object event) {
        // Select-mode and select-all events that get past their checks end in a full
        // notifyDataSetChanged. Toggle, delete-request and batch-delete events return right after
        // they are handled, and events of any other class are ignored.
        if (event instanceof SelectModeEvent) {
            SelectModeEvent selectModeEvent = (SelectModeEvent) event;
            // Only events with type 0 concern this list.
            if (selectModeEvent.getType() != 0) {
                return;
            }
            // Asking for select mode with no downloads shows a toast and leaves selectMode
            // unchanged.
            if (ListUtil.isEmpty(this.downloadFiles) && selectModeEvent.isSelectMode()) {
                ToastUtil.show(this.activity, R.string.video_download_no_video);
                return;
            }
            this.selectMode = selectModeEvent.isSelectMode();
            if (!this.selectMode) {
                // Leaving select mode clears the shared selection.
                DownloadSelection.getInstance().clear();
            }
            // With no adapter there are no rows to redraw.
            if (this.adapter == null) {
                return;
            }
        } else {
            if (event instanceof DownloadToggleEvent) {
                if (((DownloadToggleEvent) event).isPause()) {
                    DownloadManager2.getInstance().pauseAll();
                } else {
                    DownloadManager2.getInstance().startAll();
                }
                return;
            } else if (event instanceof DeleteRequestEvent) {
                // The dialog receives a copy of the event's file list, not the list itself.
                DeleteTaskConfirmDialog dialog = DeleteTaskConfirmDialog.newInstance(new ArrayList(((DeleteRequestEvent) event).getFiles()));
                dialog.show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                return;
            } else if (event instanceof BatchDeleteEvent) {
                List deletedFiles = ((BatchDeleteEvent) event).getFiles();
                // removeDownload may also end select mode once the list becomes empty.
                for (DownloadFile file : (List<DownloadFile>) deletedFiles) {
                    removeDownload(file);
                }
                // The shared selection is cleared whenever at least one file was deleted.
                if (ListUtil.size(deletedFiles) > 0) {
                    DownloadSelection.getInstance().clear();
                }
                return;
            } else if (!(event instanceof SelectAllEvent)) {
                return;
            } else {
                SelectAllEvent selectAllEvent = (SelectAllEvent) event;
                // Acts only on user-originated type-0 events that change allSelected. An event
                // carrying the current value, such as the one onSelectedCountChanged posts right
                // after setting allSelected, does nothing here.
                if (selectAllEvent.getType() != 0 || !selectAllEvent.isFromUser() || this.allSelected == selectAllEvent.isSelectAll()) {
                    return;
                }
                this.allSelected = selectAllEvent.isSelectAll();
                if (this.allSelected) {
                    // Selecting all passes the whole downloadFiles list to DownloadSelection;
                    // deselecting clears every selection.
                    DownloadSelection.getInstance().selectAll(this.downloadFiles);
                } else {
                    DownloadSelection.getInstance().clear();
                }
            }
        }
        // The full rebind redraws selector visibility and checked state on every row.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the DownloadManager2 listener added in initViews, so later download callbacks no
        // longer reach this fragment's views.
        DownloadManager2.getInstance().removeListener(this);
    }

    @Override
    public void onDownloadResult(final DownloadFile downloadFile, int result) {
        int state;
        // Only results 0 and 1 are acted on: 0 shows the success toast and 1 the failure toast.
        // Any other result, or a null file, does nothing.
        if (downloadFile != null && (result == 0 || result == 1)) {
            ToastUtil.show(this.activity, result == 0 ? R.string.download_succeed : R.string.download_failed);
            if (result == 0) {
                // State 3 is chosen for success and 5 for failure; for state 5, updateState shows
                // the error icon and hides the progress bar.
                state = 3;
            } else {
                state = 5;
            }
            int indexOf = this.downloadFiles.indexOf(downloadFile);
            if (result == 0) {
                // A finished download leaves the list after a short delay
                BackgroundExecutor.getExecutor().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On success no state payload is sent. In select mode the file is
                        // unselected first, so DownloadSelection does not keep a file that is no
                        // longer listed.
                        if (DownloadProgressFragment2.this.selectMode) {
                            DownloadSelection.getInstance().unselect(downloadFile);
                        }
                        DownloadProgressFragment2.this.removeDownload(downloadFile);
                    }
                }, 500);
            } else if (indexOf != -1) {
                // A failed file stays in the list and its row is redrawn with state 5.
                this.adapter.notifyItemChanged(indexOf, DownloadStatePayload.create(state));
            }
        }
    }

    @Override
    public void onDownloadInfoChanged(DownloadFile downloadFile, String info) {
        if (downloadFile != null) {
            int indexOf = this.downloadFiles.indexOf(downloadFile);
            // Info text is shown only on rows in state 2, where it replaces the speed text that
            // updateState set.
            if (indexOf != -1 && downloadFile.getDownloadState() == 2) {
                this.adapter.notifyItemChanged(indexOf, DownloadInfoPayload.create(info));
            }
        }
    }

    /**
     * Binds one DownloadFile per row. After setItems it holds the fragment's downloadFiles list
     * itself, so positions match indexes in that list.
     */
    public class DownloadAdapter extends RecyclerView.Adapter {
        private List items;

        public void bindItem(DownloadViewHolder downloadViewHolder, int position) {
            downloadViewHolder.bind((DownloadFile) this.items.get(position));
        }

        /**
         * Uses only the first payload, and only while the position is still inside items. Each
         * value is written back onto the DownloadFile, so a later full bind draws the same thing.
         */
        public void bindPayloads(DownloadViewHolder downloadViewHolder, int position, List payloads) {
            if (!payloads.isEmpty()) {
                Object payload = payloads.get(0);
                if (payload != null && !ListUtil.isOutOfRange(this.items, position)) {
                    if (payload instanceof DownloadStatePayload) {
                        DownloadStatePayload downloadStatePayload = (DownloadStatePayload) payload;
                        DownloadFile downloadFile = (DownloadFile) this.items.get(position);
                        // The state is stored before updateState runs, because updateState and
                        // updateSize read the bound file's state rather than only their arguments.
                        downloadFile.setDownloadState(downloadStatePayload.getState());
                        downloadViewHolder.updateState(downloadFile.getDownloadState());
                    } else if (payload instanceof DownloadProgressPayload) {
                        DownloadProgressPayload downloadProgressPayload = (DownloadProgressPayload) payload;
                        DownloadFile downloadFile = (DownloadFile) this.items.get(position);
                        downloadFile.setMediaType(downloadProgressPayload.getProgress());
                        downloadFile.setFinishTime(downloadProgressPayload.getDownloadedSize());
                        downloadFile.setFileSize(downloadProgressPayload.getTotalSize());
                        downloadViewHolder.updateSize(downloadProgressPayload.getDownloadedSize(), downloadProgressPayload.getTotalSize());
                        downloadViewHolder.setProgress(downloadProgressPayload.getProgress());
                    } else if (payload instanceof DownloadInfoPayload) {
                        // An info payload changes only the state text, not the stored file.
                        downloadViewHolder.setStateText(((DownloadInfoPayload) payload).getInfo());
                    }
                }
            }
            // RecyclerView.Adapter's default here calls onBindViewHolder(holder, position), so
            // an update without payloads gets a full bindItem.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(downloadViewHolder, position, payloads);
            }
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadViewHolder(LayoutInflater.from(DownloadProgressFragment2.this.activity).inflate(R.layout.item_download_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(this.items);
        }

        public void removeItem(DownloadFile downloadFile) {
            // A file not in items is ignored; otherwise the removal is announced and the entry is
            // dropped from the shared list.
            int indexOf = this.items.indexOf(downloadFile);
            if (indexOf != -1) {
                notifyItemRemoved(indexOf);
                this.items.remove(downloadFile);
            }
        }

        public void setItems(List items) {
            // Keeps the reference rather than a copy, then redraws every row.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((DownloadViewHolder) viewHolder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
            bindPayloads((DownloadViewHolder) viewHolder, position, payloads);
        }
    }

    /**
     * Holds one row's views and the DownloadFile last bound to it. The row and its remove and
     * state buttons all send clicks to onClick, which dispatches by view id.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ThemeTagListener {
        private DownloadFile file;
        private ImageView thumbnail;
        private ImageView removeButton;
        private TextView nameText;
        private ImageView errorIcon;
        private ProgressBar progressBar;
        private ImageView selectorIcon;
        private ImageView stateButton;
        private TextView stateText;
        private TextView sizeText;

        public DownloadViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.image_video_frame);
            this.removeButton = (ImageView) view.findViewById(R.id.download_remove);
            this.removeButton.setOnClickListener(this);
            this.stateButton = (ImageView) view.findViewById(R.id.iv_download_state);
            this.stateButton.setOnClickListener(this);
            this.nameText = (TextView) view.findViewById(R.id.tv_video_name);
            this.sizeText = (TextView) view.findViewById(R.id.tv_download_size);
            this.stateText = (TextView) view.findViewById(R.id.tv_state);
            this.errorIcon = (ImageView) view.findViewById(R.id.iv_error);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            this.selectorIcon = (ImageView) view.findViewById(R.id.image_video_selector);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // Passes this holder as the ThemeTagListener, so its interpretTag handles the row's
            // themed tags.
            ThemeManager.getInstance().applyTheme(view, this);
        }

        public void bind(DownloadFile downloadFile) {
            // file must be set first, because updateState and updateSize read its state.
            this.file = downloadFile;
            ImageLoader.loadImage(this.thumbnail, downloadFile.getFileName(), MediaSetUtil.getFolderIcon(false, false));
            this.nameText.setText(PathUtil.getFileName(downloadFile.getSavePath()));
            updateState(downloadFile.getDownloadState());
            // Uses the percent cached in mediaType unless that is 0 and a size is known; then it
            // is derived from bytes, so mediaType 0 with 300 of 1200 bytes gives 300*100/1200 =
            // 25. A size of 0 keeps mediaType and avoids dividing by zero.
            setProgress((downloadFile.getFileSize() == 0 || downloadFile.getMediaType() != 0) ? downloadFile.getMediaType() : (int) ((downloadFile.getFinishTime() * 100) / downloadFile.getFileSize()));
            updateSize(downloadFile.getFinishTime(), downloadFile.getFileSize());
            int selectorVisibility = View.GONE;
            // In select mode the remove and state buttons are hidden and the selector is shown;
            // outside it, the reverse.
            this.removeButton.setVisibility(DownloadProgressFragment2.this.selectMode ? View.GONE : View.VISIBLE);
            this.stateButton.setVisibility(DownloadProgressFragment2.this.selectMode ? View.GONE : View.VISIBLE);
            if (DownloadProgressFragment2.this.selectMode) {
                selectorVisibility = View.VISIBLE;
            }
            this.selectorIcon.setVisibility(selectorVisibility);
            // While allSelected is set, every row is drawn checked without asking
            // DownloadSelection.
            if (DownloadProgressFragment2.this.allSelected) {
                this.selectorIcon.setSelected(true);
            } else {
                this.selectorIcon.setSelected(DownloadSelection.getInstance().getSelectedTasks().contains(downloadFile));
            }
        }

        public void setStateText(String text) {
            this.stateText.setText(text);
        }

        public void setProgress(int progress) {
            this.progressBar.setProgress(progress);
        }

        public void updateSize(long downloadedBytes, long totalBytes) {
            // Sizes are shown only in states 2 and 4, judged from the bound file. The text is the
            // formatted downloaded bytes, a slash, then the formatted total bytes.
            this.sizeText.setVisibility((this.file.getDownloadState() == 2 || this.file.getDownloadState() == 4) ? View.VISIBLE : View.GONE);
            if (this.sizeText.getVisibility() == View.VISIBLE) {
                this.sizeText.setText(TimeFormatter.formatSize(downloadedBytes) + "/" + TimeFormatter.formatSize(totalBytes));
            }
        }

        public void updateState(int state) {
            int trackColor;
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // State 2 shows the current speed text, looked up by file name; every other state
            // shows DownloadManager's text for the bound file's state.
            if (state != 2) {
                this.stateText.setText(DownloadManager.getStateText(this.file.getDownloadState()));
            } else {
                this.stateText.setText(DownloadManager2.getInstance().getSpeedText(this.file.getFileName()));
            }
            this.errorIcon.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
            // Text is red for state 5, a theme-dependent color for state 1, and the accent color
            // otherwise.
            this.stateText.setTextColor(state == 5 ? Color.RED : state == 1 ? theme.isLightTheme() ? -7888967 : theme.getItemTextExtraColor() : theme.getAccentColor());
            ViewUtils.setImageTint(this.stateButton, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
            // The progress bar is made visible on every call and is hidden again below only for
            // state 5.
            this.progressBar.setVisibility(View.VISIBLE);
            int accentColor = theme.getAccentColor();
            if (state == 1) {
                this.stateButton.setImageResource(R.drawable.vector_download_wait);
            } else if (state == 4) {
                this.stateButton.setImageResource(R.drawable.vector_download_start);
            } else if (state == 5) {
                this.stateButton.setImageResource(R.drawable.vector_download_error);
                this.progressBar.setVisibility(View.GONE);
                // This tint replaces the accent tint set above, so the error icon keeps its own
                // color.
                ViewUtils.setImageTint(this.stateButton, -1109486);
            } else {
                // Any other state, including 2 and 3, shows the pause icon.
                this.stateButton.setImageResource(R.drawable.vector_download_pause);
            }
            if (theme.isLightTheme()) {
                trackColor = 855638016;
            } else {
                trackColor = 872415231;
            }
            // The progress drawable is rebuilt on every call from the theme's track color and
            // accent color.
            this.progressBar.setProgressDrawable(ColorUtil.createProgressDrawable(trackColor, accentColor, 10));
        }

        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            // Returns true for the three tags handled here and false for any other. For the two
            // icon tags, an ImageView gets a color filter and, if clickable, a pressed-state
            // background.
            if ("videoCheckBox".equals(tag)) {
                ShareUtils.tintCheckBox(theme, tag, view);
                return true;
            } else if ("itemRemoveIcon".equals(tag)) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(theme.getItemTextExtraColor());
                    if (view.hasOnClickListeners()) {
                        ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                    }
                }
                return true;
            } else if (!"itemThemeIcon".equals(tag)) {
                return false;
            } else {
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(theme.getAccentColor());
                    if (view.hasOnClickListeners()) {
                        ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
                    }
                }
                return true;
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.download_remove) {
                DeleteTaskConfirmDialog.newInstance(ListUtil.asList(this.file)).show(((BaseActivity) DownloadProgressFragment2.this.activity).getSupportFragmentManager(), null);
            } else if (view.getId() == R.id.iv_download_state) {
                // The state button pauses states 2 and 1 and resumes states 4 and 5; any other
                // state does nothing.
                if (this.file.getDownloadState() == 2 || this.file.getDownloadState() == 1) {
                    DownloadManager2.getInstance().pause(this.file, true);
                } else if (this.file.getDownloadState() == 4 || this.file.getDownloadState() == 5) {
                    DownloadManager2.getInstance().resume(this.file);
                }
            } else if (DownloadProgressFragment2.this.selectMode) {
                if (this.selectorIcon.isSelected()) {
                    this.selectorIcon.setSelected(false);
                    DownloadSelection.getInstance().unselect(this.file);
                    return;
                }
                this.selectorIcon.setSelected(true);
                DownloadSelection.getInstance().select(this.file);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press outside select mode selects this row and posts a type-0 SelectModeEvent
            // to enter select mode. Returning true consumes the press, so no click follows it.
            if (!DownloadProgressFragment2.this.selectMode) {
                this.selectorIcon.setSelected(true);
                DownloadSelection.getInstance().select(this.file);
                AudioController.getInstance().postCustomEvent(SelectModeEvent.create(true, 0));
            }
            return true;
        }
    }
}
