package app.task.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file moves for the task items: a rename where the file system allows it, else a copy
 * followed by deleting the source.
 */
final class FileMover {

    private FileMover() {
    }

    /**
     * Renames {@code source} to {@code target}, creating the target's folder.
     */
    static boolean rename(String source, String target) {
        File targetFile = new File(target);
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        return new File(source).renameTo(targetFile);
    }

    /**
     * Copies {@code source} to {@code target} and deletes the source; a partial copy is removed.
     */
    static boolean copyAndDelete(String source, String target) {
        File sourceFile = new File(source);
        File targetFile = new File(target);
        File parent = targetFile.getParentFile();
        if (!sourceFile.isFile() || (parent != null && !parent.exists() && !parent.mkdirs())) {
            return false;
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(sourceFile); OutputStream out = new FileOutputStream(targetFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            targetFile.delete();
            return false;
        }
        targetFile.setLastModified(sourceFile.lastModified());
        return sourceFile.delete() || !sourceFile.exists();
    }

    /**
     * Tries a rename first and falls back to copy and delete.
     */
    static boolean move(String source, String target) {
        return rename(source, target) || copyAndDelete(source, target);
    }
}
