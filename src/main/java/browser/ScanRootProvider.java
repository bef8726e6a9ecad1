package browser;

import android.content.Context;
import android.os.Environment;

import com.mine.videoplayer.R;
import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import storage.StorageUtils;

/**
 * The top entries of the folder browser: one per mounted storage volume. The internal storage
 * is named as such; a removable volume is marked selected (the browser shows it with the card
 * icon).
 */
public class ScanRootProvider {

    public ScanRootProvider() {
    }

    public List<LyricFile> getRoots(Context context) {
        List<LyricFile> roots = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (Object volume : StorageUtils.getStorageVolumes(context)) {
            File dir = new File(String.valueOf(volume));
            LyricFile root = new LyricFile(dir);
            root.setDirectory(true);
            root.setRank(1);
            boolean internal = dir.getAbsolutePath().equals(primary);
            root.setSelected(!internal);
            if (internal) {
                root.setName(context.getString(R.string.internal_storage));
            }
            roots.add(root);
        }
        return roots;
    }
}
