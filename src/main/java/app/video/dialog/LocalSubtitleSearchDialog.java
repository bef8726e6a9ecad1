/*
 * Lets the user browse folders and pick a subtitle file for one MediaItem, starting in the folder
 * that holds the video. Each move into a folder or up a level sets currentPath and calls loadData.
 * loadInBackground lists currentPath into a FileData, and onLoadFinished hands it to
 * SubtitleFileAdapter. Picking a file stores its path through LrcFileUtil.setSubtitlePath and
 * dismisses. Going up from a storage root shows rootFile, a built list of storage volumes with no
 * header, so navigation stops there.
 */
package app.video.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.FileListUtils;
import com.prisario.mediaplayer.entity.FileData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.lb.library.storage.StorageHelper;
import com.mine.videoplayer.R;
import app.theme.ThemeManager;
import app.theme.Theme;
import util.ColorUtil;
import util.ListUtil;
import util.PathUtil;
import util.ScreenUtils;
import util.ViewUtils;
import app.lyric.store.LrcFileUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalSubtitleSearchDialog extends BaseDialog {
    private MediaItem mediaItem;
    private TextView pathView;
    private RecyclerView recyclerView;
    private SubtitleFileAdapter adapter;
    private String currentPath;
    /**
     * Holds the storage root paths as strings. It is filled in onCreateView and used both to build
     * rootFile and to decide where going up must stop.
     */
    private List storagePaths = new ArrayList();
    private FileData currentFile, rootFile;


    public static LocalSubtitleSearchDialog newInstance(MediaItem mediaItem) {
        LocalSubtitleSearchDialog dialog = new LocalSubtitleSearchDialog();
        Bundle args = new Bundle();
        args.putParcelable("data", mediaItem);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the item that newInstance put under the "data" key, so the dialog must be created
        // through newInstance.
        mediaItem = (MediaItem) getArguments().getParcelable("data");
        View view = inflater.inflate(R.layout.layout_dialog_local_subtitle_search, null);
        pathView = (TextView) view.findViewById(R.id.path);
        pathView.setText(PathUtil.getParentPath(mediaItem.getPath()));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Order matters here. The adapter must exist before loadData, since onLoadFinished passes
        // its result to it, and storagePaths must be filled before buildStorageRoots reads it.
        setupRecyclerView();
        currentPath = PathUtil.getParentPath(mediaItem.getPath());
        storagePaths = StorageHelper.getStoragePaths(activity);
        buildStorageRoots();
        loadData();
        return view;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // The width is 90% of the screen width, truncated to int; for a screen 1080 px wide that
        // is 972 px.
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.9f);
    }


    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("itemBackground".equals(tag)) {
            // Item rows get a transparent background that turns translucent white (alpha 0x33)
            // while pressed.
            ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, 0x33ffffff));
            return true;
        }
        if ("itemTextExtraColor".equals(tag)) {
            // Text and icons share one translucent white. Other view types are left unchanged, yet
            // the tag still counts as handled.
            if (view instanceof TextView)
                ((TextView) view).setTextColor(0xccffffff);
            else if (view instanceof ImageView)
                ViewUtils.setImageTint((ImageView) view, 0xccffffff);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    protected Object loadInBackground(Object primaryData) {
        // Builds a directory node for currentPath whose children are the visible entries from
        // FileListUtils.listVisibleFiles; hasParent is not set here.
        FileData fileData = new FileData();
        fileData.setPath(currentPath);
        fileData.setName(PathUtil.getFileName(currentPath, true));
        fileData.setChildren(FileListUtils.listVisibleFiles(currentPath));
        fileData.setDirectory(true);
        return fileData;
    }

    @Override
    protected void onLoadFinished(Object primaryData, Object calculatedData) {
        FileData fileData = (FileData) calculatedData;
        currentFile = fileData;
        adapter.setDirectory(fileData);
    }

    private void onFileSelected(FileData file) {
        // A folder is entered by reloading with its path; any other entry is taken as the chosen
        // subtitle.
        if (file.isDirectory()) {
            currentPath = file.getPath();
            pathView.setText(currentPath);
            loadData();
        } else {
            LrcFileUtil.setSubtitlePath(mediaItem, file.getPath());
            dismiss();
        }

    }

    // At a storage root, going up shows the list of storages instead of a parent folder.
    private void navigateToParent() {
        if (!canGoUp()) {
            // currentPath is left at the storage root, so picking a volume from this list reloads
            // from that volume's path. Because rootFile has hasParent false, no header is shown
            // and no further step up is possible.
            pathView.setText(R.string.video_left_menu_directory);
            adapter.setDirectory(rootFile);
        } else {
            // Otherwise the dialog moves one level up, for example from a/b/c to a/b, and reloads.
            currentPath = PathUtil.getParentPath(currentPath);
            pathView.setText(currentPath);
            loadData();
        }
    }

    private boolean canGoUp() {
        // Going up is allowed from any folder except one whose path is exactly a storage root.
        return !isStoragePath(currentPath);
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SubtitleFileAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void buildStorageRoots() {
        rootFile = new FileData();
        List<FileData> subData = new ArrayList();
        // Adds one child per storage path, each marked as a directory, so tapping it enters it
        // through onFileSelected.
        for (int i = 0; i < storagePaths.size(); i++) {
            FileData file = new FileData();
            String path = (String) storagePaths.get(i);
            file.setPath(path);
            // The path that FileListUtils reports as the external storage root is labelled with
            // the internal-storage string; the others show their last path segment.
            file.setName(FileListUtils.isExternalStorageRoot(path) ? ((BaseActivity) activity).getResources().getString(R.string.internal_storage) : PathUtil.getFileName(path));
            file.setDirectory(true);
            subData.add(file);
        }
        rootFile.setDirectory(true);
        rootFile.setChildren(subData);
        // Setting hasParent to false makes the adapter hide the header row at this top level.
        rootFile.setHasParent(false);

    }

    private boolean isStoragePath(String path) {
        for (int i = 0; i < storagePaths.size(); i++) {
            // TextUtils.equals compares the exact strings, so a path matches only when spelled
            // exactly as in storagePaths, including any trailing separator.
            if (TextUtils.equals((String) storagePaths.get(i), path))
                return true;
        }
        return false;
    }

    /**
     * Lists one directory, with an optional header row at position 0 that leads up a level. When
     * the header is shown, the files are shifted down by one position.
     */
    class SubtitleFileAdapter extends RecyclerView.Adapter {
        private FileData currentDir;
        private boolean showHeader;
        private List<FileData> files;


        /**
         * View type 0 is the header and 1 is a file row; onCreateViewHolder tests only for the
         * header type.
         */
        private int headerViewType = 0;
        private int fileViewType = 1;

        private void setDirectory(FileData file) {
            this.currentDir = file;
            files = file.getChildren();
            showHeader = file.hasParent();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == headerViewType)
                return new HeaderViewHolder(((BaseActivity) activity).getLayoutInflater().inflate(R.layout.item_search_local_subtitle_header_layout, viewGroup, false));
            return new FileItemViewHolder(((BaseActivity) activity).getLayoutInflater().inflate(R.layout.item_search_local_subtitle_layout, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(files) + (showHeader ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && showHeader)
                return headerViewType;
            return fileViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0 && showHeader)
                ((HeaderViewHolder) holder).bindHeader();
            else
                ((FileItemViewHolder) holder).bind(showHeader ? files.get(position - 1) : files.get(position));
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
            // Applies the theme with this dialog passed in, so the itemBackground and
            // itemTextExtraColor tags handled in interpretTag can style the row.
            ThemeManager.getInstance().applyTheme(itemView, LocalSubtitleSearchDialog.this);
        }

        /**
         * There is nothing to bind, because the header's content comes entirely from its layout.
         */
        public void bindHeader() {

        }

        @Override
        public void onClick(View v) {
            navigateToParent();
        }
    }

    class FileItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView iconView;
        /**
         * Kept from the last bind, so a tap acts on whichever entry the recycled row shows at that
         * moment.
         */
        private FileData file;

        public FileItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView, LocalSubtitleSearchDialog.this);
        }

        public void bind(FileData file) {
            this.file = file;
            nameView.setText(file.getName());
            if (file.isDirectory()) {
                iconView.setImageResource(R.drawable.vector_item_folder);
            } else {
                iconView.setImageResource(R.drawable.vector_subtile_file);
            }
        }

        @Override
        public void onClick(View v) {
            onFileSelected(file);
        }
    }
}
