package app.lyric.store;

import android.text.TextUtils;

import app.lyric.LyricFileHelper;
import app.lyric.LyricFormatter;
import app.player.AudioController;
import app.player.ItemUpdater;
import app.player.MediaItemComparator;
import app.player.PlayerController;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.model.lrc.view.LyricView;

import data.MediaLibrary;

import executor.BackgroundExecutor;

import lrc.LrcInfo;
import lrc.LrcItem;
import lrc.LrcManager;

import lyrics.Lyrics;

import player2.PlayerManager;

import util.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Which lyric (songs) or subtitle (videos) file belongs to which media item. A bound path is
 * stored on the item and in the library, and copied onto the queued copies of the item. A lyric
 * path starting with "NONE" means the user wants no lyric; without a binding the lyric is looked
 * for beside the song ("name.lrc", "name.txt") and in the app's lyric folder.
 */
public final class LrcFileUtil {
    private static final String[] SUBTITLE_EXTENSIONS = {"srt", "ass", "ssa", "vtt", "sub", "smi", "idx"};
    private static final Map<LyricView, MediaItem> PENDING = new WeakHashMap<>();

    private LrcFileUtil() {
    }

    /** Whether the path names a subtitle file (by extension). */
    public static boolean isSubtitlePath(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String candidate : SUBTITLE_EXTENSIONS) {
            if (candidate.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /** The lyric file for the item, or null (blocking: checks the storage). */
    public static String findLyricPath(MediaItem item) {
        if (item == null) {
            return null;
        }
        String bound = item.getLrcPath();
        if (!TextUtils.isEmpty(bound)) {
            if (bound.startsWith("NONE")) {
                return null;
            }
            if (new File(bound).isFile()) {
                return bound;
            }
        }
        String mediaPath = item.getPath();
        if (TextUtils.isEmpty(mediaPath)) {
            return null;
        }
        String name = LyricFileHelper.getBaseName(mediaPath);
        File folder = new File(mediaPath).getParentFile();
        List<File> candidates = new ArrayList<>();
        if (folder != null) {
            candidates.add(new File(folder, name + ".lrc"));
            candidates.add(new File(folder, name + ".LRC"));
            candidates.add(new File(folder, name + ".txt"));
        }
        candidates.add(new File(LyricFileHelper.getLyricDirectory(), name + ".lrc"));
        for (File candidate : candidates) {
            if (candidate.isFile()) {
                return candidate.getAbsolutePath();
            }
        }
        return null;
    }

    /** Reads the item's lyric (blocking). */
    public static LrcInfo readLyric(MediaItem item) {
        if (item != null && item.getLrcPath() != null && item.getLrcPath().startsWith("NONE")) {
            return new LrcInfo(LrcInfo.TYPE_REMOVED, null, null, null);
        }
        String path = findLyricPath(item);
        String text = LyricFileHelper.read(path);
        if (text == null) {
            return new LrcInfo(LrcInfo.TYPE_NONE, null, null, null);
        }
        Lyrics lyrics = LyricFormatter.parse(text);
        return new LrcInfo(lyrics == null ? LrcInfo.TYPE_PLAIN : LrcInfo.TYPE_FILE, path, text, lyrics);
    }

    /**
     * Shows the item's lyric in the view (nothing when there is none). The file is read in the
     * background; a result for an item the view no longer shows is dropped.
     */
    public static void loadLyric(final LyricView view, final MediaItem item) {
        if (view == null) {
            return;
        }
        synchronized (PENDING) {
            PENDING.put(view, item);
        }
        if (item == null) {
            view.setLyric(null);
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final LrcInfo info = readLyric(item);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            if (PENDING.get(view) != item) {
                                return;
                            }
                            PENDING.remove(view);
                        }
                        view.setLyric(info.getText());
                    }
                });
            }
        });
    }

    /**
     * Binds the lyric file to the item (null removes the binding, so the lyric is looked for
     * again), stores it and tells the lyric screens.
     */
    public static void bindLyricFile(MediaItem item, final String path) {
        if (item == null) {
            return;
        }
        item.setLrcPath(path);
        persist(item);
        updateQueues(item, new ItemUpdater.UpdateCallback<MediaItem>() {
            @Override
            public void update(MediaItem queued, MediaItem source) {
                queued.setLrcPath(path);
            }
        });
        LrcManager.post(new LrcItem(item));
    }

    /** Binds the subtitle file to the video; a null path (a failed download) changes nothing. */
    public static void setSubtitlePath(final MediaItem item, final String path) {
        if (item == null || path == null) {
            return;
        }
        item.setSubtitlePath(path);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.saveSubtitlePath(item.getId(), path);
            }
        });
        updateQueues(item, new ItemUpdater.UpdateCallback<MediaItem>() {
            @Override
            public void update(MediaItem queued, MediaItem source) {
                queued.setSubtitlePath(path);
            }
        });
    }

    /**
     * A lyric (type 0) or subtitle (type 1) file was renamed (newPath) or deleted (null): the
     * queued items bound to the old path follow, are stored, and done runs on the main thread.
     */
    public static void updateLyricPath(final int type, final String oldPath, final String newPath, final Runnable done) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> changed = new ArrayList<>();
                List<MediaItem> queued = new ArrayList<>();
                queued.addAll(AudioController.getInstance().getQueueItems(false));
                queued.addAll(PlayerController.getInstance().getPlaylist(false));
                for (MediaItem item : queued) {
                    String bound = type == 1 ? item.getSubtitlePath() : item.getLrcPath();
                    if (oldPath != null && oldPath.equals(bound)) {
                        if (type == 1) {
                            item.setSubtitlePath(newPath);
                        } else {
                            item.setLrcPath(newPath);
                        }
                        changed.add(item);
                    }
                }
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!changed.isEmpty()) {
                            MediaLibrary.updateMediaItems(changed);
                        }
                        if (done != null) {
                            MainHandler.getInstance().post(done);
                        }
                    }
                });
                for (MediaItem item : changed) {
                    if (type == 0) {
                        LrcManager.post(new LrcItem(item));
                    }
                }
            }
        });
    }

    private static void persist(final MediaItem item) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.updateMediaItems(MediaItemComparator.toMediaList(item));
            }
        });
    }

    /** Lets the player holding the item's queue copy the change onto its copies (main thread). */
    private static void updateQueues(final MediaItem item, final ItemUpdater.UpdateCallback<MediaItem> callback) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().loadItem(item, callback);
            }
        });
    }
}
