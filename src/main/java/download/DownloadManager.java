package download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.ActivityDownload;
import com.prisario.video.entity.DownloadFile;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.DownloadDataProvider;
import app.player.AudioController;
import app.player.common.VideoPlayHelper;
import event.WatchHistoryChangedEvent;
import history.WatchHistoryDataProvider;
import util.AppContext;
import util.ToastUtil;
import video.dialog.DownloadExistDialog;
import video.dialog.DownloadTaskExistDialog;

/**
 * Entry points of the web-video features: download a URL, play a stream, and show a download's
 * state and picture.
 */
public final class DownloadManager {
    private static final ExecutorService frameExecutor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    /**
     * Downloads the URL into the app's download folder and opens the download list. A URL that
     * is already downloaded offers to play it; one still downloading points to the list.
     */
    public static void download(BaseActivity activity, String url) {
        url = url == null ? "" : url.trim();
        if (!URLUtil.isNetworkUrl(url)) {
            ToastUtil.show(activity, R.string.unsupport_media_file);
            return;
        }
        DownloadFile existing = DownloadDataProvider.findTask(url);
        if (existing != null) {
            if (existing.getDownloadState() != DownloadDataProvider.STATE_FINISHED) {
                DownloadTaskExistDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                return;
            }
            if (new File(existing.getSavePath()).isFile()) {
                DownloadExistDialog.newInstance(url).show(activity.getSupportFragmentManager(), null);
                return;
            }
            // The finished file is gone: download it again.
            DownloadDataProvider.deleteTask(existing);
        }
        String savePath = createSavePath(url);
        DownloadFile file = new DownloadFile();
        file.setUrl(url);
        file.setSavePath(savePath);
        file.setFileName(savePath);
        file.setDownloadDate(System.currentTimeMillis());
        file.setDownloadState(DownloadDataProvider.STATE_WAITING);
        DownloadDataProvider.saveTask(file);
        DownloadManager2.getInstance().addTask(file);
        ActivityDownload.start(activity, true, true);
    }

    /**
     * Plays the stream at the URL in the video player.
     *
     * @param recordHistory true to put the URL at the top of the watch history
     */
    public static void play(Activity activity, String url, boolean recordHistory) {
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
            ToastUtil.show(activity, R.string.unsupport_media_file);
            return;
        }
        String name = nameOf(url);
        if (recordHistory) {
            WatchHistoryDataProvider.add(url, name);
            AudioController.getInstance().postCustomEvent(new WatchHistoryChangedEvent());
        }
        MediaItem item = new MediaItem();
        item.setMediaType(MediaItem.TYPE_VIDEO);
        item.setSourceType(MediaItem.SOURCE_STREAM);
        item.setPath(url);
        item.setUrl(url);
        item.setTitle(name);
        VideoPlayHelper.playSingleVideo(activity, item);
    }

    /**
     * Text of a task state: waiting, paused, finished or failed ("" for running, which shows
     * its speed instead).
     */
    public static String getStateText(int state) {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return "";
        }
        switch (state) {
            case DownloadDataProvider.STATE_WAITING:
                return context.getString(R.string.common_waiting);
            case DownloadDataProvider.STATE_PAUSED:
                return context.getString(R.string.h8_download_paused);
            case DownloadDataProvider.STATE_FINISHED:
                return context.getString(R.string.download_succeed);
            case DownloadDataProvider.STATE_FAILED:
                return context.getString(R.string.download_failed);
            default:
                return "";
        }
    }

    /**
     * Shows a frame of the video at the path (a local file or a stream URL) in the view, which
     * keeps its current picture when no frame can be read.
     */
    public static void loadImage(final String path, final ImageView view) {
        if (TextUtils.isEmpty(path) || view == null) {
            return;
        }
        if (!URLUtil.isNetworkUrl(path)) {
            if (new File(path).isFile()) {
                Glide.with(view).load(new File(path)).into(view);
            }
            return;
        }
        view.setTag(R.id.h8_frame_path, path);
        frameExecutor.execute(() -> {
            final Bitmap frame = readFrame(path);
            if (frame != null) {
                mainHandler.post(() -> {
                    if (path.equals(view.getTag(R.id.h8_frame_path))) {
                        view.setImageBitmap(frame);
                    }
                });
            }
        });
    }

    private static Bitmap readFrame(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            return retriever.getFrameAtTime(1_000_000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing more to free.
            }
        }
    }

    /**
     * Display name of a stream: the last path segment of its URL, or the host.
     */
    static String nameOf(String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        return TextUtils.isEmpty(name) ? (uri.getHost() == null ? url : uri.getHost()) : name;
    }

    /**
     * A free path in Download/VideoPlayer named after the URL; a name without extension gets
     * ".mp4", and taken names get " (n)".
     */
    private static String createSavePath(String url) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VideoPlayer");
        String name = nameOf(url).replaceAll("[\\\\/:*?\"<>|]", "_");
        if (name.indexOf('.') <= 0) {
            name = name + ".mp4";
        }
        int dot = name.lastIndexOf('.');
        String base = name.substring(0, dot);
        String extension = name.substring(dot);
        File file = new File(dir, name);
        for (int i = 1; file.exists() || DownloadDataProvider.isSavePathUsed(file.getAbsolutePath()); i++) {
            file = new File(dir, base + " (" + i + ")" + extension);
        }
        return file.getAbsolutePath();
    }
}
