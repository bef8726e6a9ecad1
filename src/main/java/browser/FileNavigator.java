package browser;

import android.content.Context;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.task.MimeTypeResolver;
import listener.BrowserListener;

/**
 * The model of a folder browser: a top level listing the storage volumes (rank 1 entries below a
 * virtual rank 0 entry), and below it the folders (and, in media mode, the media files) of the
 * folder opened, each one rank deeper. Hidden entries are left out; folders come first, each
 * group by name.
 */
public class FileNavigator {

    /** Mode that lists folders only. */
    public static final int MODE_FOLDERS = 0;
    /** Mode that lists media files next to the folders. */
    public static final int MODE_MEDIA = 1;

    private final Context context;
    private final ScanRootProvider rootProvider;
    private final int mode;
    private final LyricFile top;
    private LyricFile currentFile;
    private List<LyricFile> items = new ArrayList<>();
    private BrowserListener browserListener;

    public FileNavigator(Context context, ScanRootProvider rootProvider, int mode) {
        this.context = context.getApplicationContext();
        this.rootProvider = rootProvider;
        this.mode = mode;
        top = new LyricFile(new File("/"));
        top.setDirectory(true);
        top.setRank(0);
        showTop();
    }

    public void setBrowserListener(BrowserListener browserListener) {
        this.browserListener = browserListener;
    }

    /**
     * The entry whose content is shown (the rank 0 entry at the top level).
     */
    public LyricFile getCurrentFile() {
        return currentFile;
    }

    public List<LyricFile> getItems() {
        return items;
    }

    /**
     * Opens a folder.
     *
     * @param reload true to list it again even when it is already open
     * @return false when the entry is no folder or cannot be listed
     */
    public boolean navigateInto(LyricFile file, boolean reload) {
        if (file == null || !file.isDirectory()) {
            return false;
        }
        if (!reload && currentFile != null && file.getRank() > 0 && file.equals(currentFile)) {
            return true;
        }
        File[] files = new File(file.getPath()).listFiles();
        if (files == null) {
            return false;
        }
        List<LyricFile> children = new ArrayList<>();
        for (File child : files) {
            if (child.isHidden() || child.getName().startsWith(".")) {
                continue;
            }
            boolean directory = child.isDirectory();
            if (!directory && (mode != MODE_MEDIA || !isMedia(child.getName()))) {
                continue;
            }
            LyricFile entry = new LyricFile(child);
            entry.setDirectory(directory);
            entry.setRank(file.getRank() + 1);
            children.add(entry);
        }
        sort(children);
        currentFile = file;
        items = children;
        notifyReady();
        return true;
    }

    /**
     * Goes back to the folder above the given one.
     *
     * @return false at the top level
     */
    public boolean navigateUp(LyricFile file) {
        if (file == null || file.getRank() <= 0) {
            return false;
        }
        if (file.getRank() == 1) {
            showTop();
            notifyReady();
            return true;
        }
        File parent = new File(file.getPath()).getParentFile();
        if (parent == null) {
            return false;
        }
        LyricFile parentEntry = new LyricFile(parent);
        parentEntry.setDirectory(true);
        parentEntry.setRank(file.getRank() - 1);
        return navigateInto(parentEntry, true);
    }

    private void showTop() {
        currentFile = top;
        items = rootProvider.getRoots(context);
    }

    private void notifyReady() {
        if (browserListener != null) {
            browserListener.onBrowserReady();
        }
    }

    private static boolean isMedia(String name) {
        MimeTypeResolver.Result type = MimeTypeResolver.resolve(name);
        return type.isVideo() || type.isAudio();
    }

    private static void sort(List<LyricFile> entries) {
        Collections.sort(entries, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        });
    }
}
