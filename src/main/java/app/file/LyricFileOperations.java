/*
 * Runs lyric file deletes and renames on the background executor and hands the outcome to the
 * callback through report(), which posts to the main handler. Each operation builds a list of the
 * files it managed to change, which stays empty on failure, so callers read success from the list
 * and its size.
 */
package app.file;

import com.prisario.music.entity.LyricFile;

import app.media.FileOperation;

import executor.BackgroundExecutor;

import util.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes and renames lyric and subtitle files in the background; the callback learns on the
 * main thread which files the operation succeeded for.
 */
public final class LyricFileOperations {

    private LyricFileOperations() {
    }

    public static void delete(final LyricFile file, final FileOperation.Callback callback) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<LyricFile> done = new ArrayList<>();
                File target = new File(file.getPath());
                // A missing file counts as a failure, so the callback gets an empty list and 0.
                if (target.exists() && target.delete()) {
                    done.add(file);
                }
                report(callback, done);
            }
        });
    }

    /** Renames the file to newPath; an existing target is never overwritten. */
    public static void rename(final LyricFile file, final String newPath, final FileOperation.Callback callback) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<LyricFile> done = new ArrayList<>();
                File source = new File(file.getPath());
                File target = new File(newPath);
                if (source.exists() && !target.exists() && source.renameTo(target)) {
                    // The reported file is a new LyricFile built from the target path, not the
                    // caller's object.
                    LyricFile renamed = new LyricFile(target);
                    done.add(renamed);
                }
                report(callback, done);
            }
        });
    }

    private static void report(final FileOperation.Callback callback, final List<LyricFile> done) {
        if (callback == null) {
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The count passed is the list size: 1 on success, 0 on failure.
                callback.onResult(done, done.size());
            }
        });
    }
}
