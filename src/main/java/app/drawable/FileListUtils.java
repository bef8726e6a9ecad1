/*
 * Lists one directory for a file browser. listVisibleFiles reads the entries, sorts them with
 * compareHiddenFirst, and wraps each one in a FileData. It keeps every subdirectory, but keeps a
 * plain file only when its path ends with a suffix from FileTypes. isExternalStorageRoot tells
 * whether a path is exactly the primary external storage directory.
 */
package app.drawable;

import app.media.FileTypes;

import android.os.Environment;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.FileData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FileListUtils {

    /** 列出目录下的子目录及后缀受支持的文件 */
    public static List listVisibleFiles(String dirPath) {
        ArrayList<FileData> fileList = new ArrayList<>();
        // A null path, or a path that File.listFiles cannot read as a directory, gives an empty
        // list rather than null.
        if (dirPath == null) {
            return fileList;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return fileList;
        }
        Arrays.sort(files, (a, b) -> compareHiddenFirst(a, b));

        List suffixes = FileTypes.getSupportedSuffixes(true);
        for (int i = 0; i < files.length; i++) {
            FileData item = new FileData();
            File currentFile = files[i];
            item.setPath(currentFile.getAbsolutePath());
            item.setDirectory(currentFile.isDirectory());
            item.setName(currentFile.getName());

            if (!item.isDirectory()) {
                // 非目录：检查是否是媒体类型
                for (String suffix : (List<String>)suffixes) {
                    if (item.getPath().endsWith(suffix)) {
                        fileList.add(item);
                    }
                }
            } else {
                fileList.add(item);
            }
        }
        return fileList;
    }

    public static boolean isExternalStorageRoot(String path) {
        // This is an exact string match, so a path with a trailing slash or a different form of
        // the same directory returns false.
        return TextUtils.equals(path, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** 排序：隐藏文件排在前面，其余使用不区分大小写的比较 */
    private static int compareHiddenFirst(File a, File b) {
        // A file counts as hidden if the file system says so or its name starts with a dot. For
        // example, ".cache" sorts before "Movies", while "alpha" sorts before "Beta" because case
        // is ignored.
        boolean aHidden = a.isHidden() || a.getName().startsWith(".");
        boolean bHidden = b.isHidden() || b.getName().startsWith(".");
        if (aHidden != bHidden) {
            return aHidden ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
