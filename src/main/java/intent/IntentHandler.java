package intent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.List;

import app.bus.EventBus;
import app.player.AudioController;
import app.player.PlayerController;
import data.MediaLibrary;
import event.IntentResultEvent;
import event.VideoIntentEvent;
import executor.BackgroundExecutor;
import util.IoUtils;
import util.ListUtil;
import util.MainThreadExecutor;
import util.PathUtil;

/**
 * Opens the media file that another app hands over (ACTION_VIEW with a file, content or web uri,
 * or ACTION_SEND with EXTRA_STREAM). The file is looked up in the library (or, when it is a readable
 * file outside it, played as it is), queued in the player of its kind, and the outcome is posted
 * on the EventBus: result 0 when the intent names no media, 1 when an item was queued, 2 when the
 * media cannot be found (it is neither in the scanned library nor a readable media file). Both a VideoIntentEvent and an
 * IntentResultEvent are posted, for the video and the music entry screens.
 */
public final class IntentHandler {
    public static final int RESULT_NONE = 0;
    public static final int RESULT_QUEUED = 1;
    public static final int RESULT_NOT_SCANNED = 2;

    private IntentHandler() {
    }

    /**
     * Handles the intent off the main thread and posts the result events.
     */
    public static void handle(Activity activity, final Intent intent) {
        final Context context = activity.getApplicationContext();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Uri uri = getMediaUri(intent);
                final MediaItem item = uri == null ? null : findMediaItem(context, uri);
                final int result = uri == null ? RESULT_NONE : (item == null ? RESULT_NOT_SCANNED : RESULT_QUEUED);
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (item != null) {
                            play(item);
                        }
                        EventBus.getInstance().post(new VideoIntentEvent(result, item));
                        EventBus.getInstance().post(new IntentResultEvent(result, item, item != null && item.isVideo()));
                    }
                });
            }
        });
    }

    /**
     * The uri of the media the intent opens (VIEW data or SEND stream), or null.
     */
    public static Uri getMediaUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            return intent.getData();
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            return stream instanceof Uri ? (Uri) stream : intent.getData();
        }
        return null;
    }

    /**
     * The library item of the uri's file; for a readable media file outside the library a new
     * item built from the file. Null when the uri cannot be resolved to a media file.
     */
    public static MediaItem findMediaItem(Context context, Uri uri) {
        if (URLUtil.isNetworkUrl(uri.toString())) {
            // A web link plays as a stream, as the network stream screen plays it.
            MediaItem stream = new MediaItem();
            stream.setMediaType(MediaItem.TYPE_VIDEO);
            stream.setSourceType(MediaItem.SOURCE_STREAM);
            stream.setPath(uri.toString());
            stream.setUrl(uri.toString());
            stream.setTitle(TextUtils.isEmpty(uri.getLastPathSegment()) ? uri.getHost() : uri.getLastPathSegment());
            return stream;
        }
        String path = resolvePath(context, uri);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaItem item = MediaLibrary.queryItemByPath(path);
        if (item != null) {
            return item;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead() || !PathUtil.isMediaFile(path)) {
            return null;
        }
        item = new MediaItem();
        item.setPath(path);
        item.setTitle(PathUtil.getNameWithoutExtension(path));
        // As the media store lists a file without tags.
        item.setArtist(MediaStore.UNKNOWN_STRING);
        item.setAlbum(MediaStore.UNKNOWN_STRING);
        item.setMediaType(PathUtil.isMusicFile(path) ? MediaItem.TYPE_AUDIO : MediaItem.TYPE_VIDEO);
        item.setSize(file.length());
        item.setDate(file.lastModified());
        return item;
    }

    /**
     * Queues the item alone in the player of its kind: videos in the video player (the caller
     * opens the player screen), music in the music player, which starts playing.
     */
    public static void play(MediaItem item) {
        List<MediaItem> list = ListUtil.asList(item);
        if (item.isVideo()) {
            PlayerController.getInstance().setPlaylistFrom(list, item, true);
        } else {
            AudioController.getInstance().playList(new MediaSet(-1), list);
        }
    }

    /**
     * The file path of a file uri, or of a content uri whose provider gives the _data column.
     */
    private static String resolvePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }
}
