package app.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.LockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.drawable.ShareUtils;
import data.MediaLibrary;
import intent.IntentHandler;
import util.DeviceUtil;
import util.PathUtil;
import util.ScreenUtils;
import util.ToastUtil;

/**
 * Helpers around media items: the names and play-list tags shown for them, play lists built
 * around one item, sizes and dates, file-name input fields, media scanning, and the first-use
 * guide of the privacy vault.
 */
public final class MediaItemUtils {
    /** Characters a file name may not hold. */
    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";
    /** Smallest video file sizes (bytes) of the "video size" setting: no limit, 100 KB, 1 MB, 10 MB. */
    private static final long[] MIN_VIDEO_FILE_SIZES = {0L, 100 * 1024L, 1024 * 1024L, 10 * 1024 * 1024L};
    /** Items added within this many days carry the "new" flag until played. */
    private static final int RECENT_DAYS = 3;
    /** A failed rename is retried once; a retry within this time of the last one is refused. */
    private static final long RENAME_RETRY_WINDOW = 5000L;

    private static long lastRenameRetry;

    private MediaItemUtils() {
    }

    // ---- names and tags ----

    /**
     * The name shown for the item: its file name with the extension when file suffixes are to be
     * shown, else its title (the file name without extension when it has none).
     */
    public static String getDisplayName(MediaItem item) {
        if (item == null) {
            return "";
        }
        if (VideoPreferences.getInstance().isShowSuffix() && !TextUtils.isEmpty(item.getPath())) {
            return PathUtil.getFileName(item.getPath(), true);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            return item.getTitle();
        }
        return item.getPath() == null ? "" : PathUtil.getFileName(item.getPath(), false);
    }

    /**
     * The name of the list playback was started from, shown above the play queue: the set's name,
     * or the name of the item's folder when no set is given.
     */
    public static String buildTag(MediaSet set, MediaItem item) {
        if (set != null) {
            String name = MediaLibrary.getDisplayName(set);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        if (item != null && item.getPath() != null) {
            return PathUtil.getFileName(PathUtil.getParentPath(item.getPath()), true);
        }
        return "";
    }

    // ---- play lists ----

    /**
     * A play list around the item: the items of its folder in the saved order, the item included.
     */
    public static List<MediaItem> createPlayList(MediaItem item) {
        return createPlayList(null, item);
    }

    /**
     * A play list around the item: the items of the set (of the item's folder when set is null)
     * in the saved order; the item is put first when the list lacks it.
     */
    public static List<MediaItem> createPlayList(MediaSet set, MediaItem item) {
        MediaSet source = set;
        if (source == null) {
            source = new MediaSet(-6);
            source.setPath(item == null ? null : PathUtil.getParentPath(item.getPath()));
        }
        List<MediaItem> list = new ArrayList<>();
        if (source.getPath() != null || set != null) {
            list.addAll(MediaLibrary.queryItems(item == null ? 1 : item.getMediaType(), source, true));
        }
        if (item != null && !list.contains(item)) {
            list.add(0, item);
        }
        return list;
    }

    /** All items of the given sets (e.g. the checked folders), in set order. */
    public static List<MediaItem> collectItems(List<MediaSet> sets) {
        List<MediaItem> items = new ArrayList<>();
        if (sets == null) {
            return items;
        }
        for (MediaSet set : sets) {
            items.addAll(MediaLibrary.queryItems(set.getSourceType() == 0 ? 0 : 1, set, false));
        }
        return items;
    }

    // ---- sizes and dates ----

    /** The total size in bytes of the items. */
    public static long getTotalSize(List<MediaItem> items) {
        long total = 0;
        if (items != null) {
            for (MediaItem item : items) {
                total += Math.max(0, item.getSize());
            }
        }
        return total;
    }

    /** True when the time (milliseconds) lies in the current year. */
    public static boolean isThisYear(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }

    /** True for an item added in the last few days and not played yet. */
    public static boolean isRecentlyAdded(MediaItem item) {
        long age = System.currentTimeMillis() - item.getDate();
        return item.getLastPlayTime() <= 0 && age >= 0 && age < TimeUnit.DAYS.toMillis(RECENT_DAYS);
    }

    /** The smallest video file size (bytes) the lists show, as chosen in the video settings. */
    public static long getMinFileSize() {
        int index = VideoPreferences.getInstance().getVideoSize();
        return index >= 0 && index < MIN_VIDEO_FILE_SIZES.length ? MIN_VIDEO_FILE_SIZES[index] : 0L;
    }

    /**
     * {width, height} of the large video thumbnail: 16:9, two fifths of the shorter screen side
     * wide.
     */
    public static int[] getThumbnailSize(Activity activity) {
        int shorter = Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));
        int width = shorter * 2 / 5;
        return new int[]{width, width * 9 / 16};
    }

    // ---- input of file names ----

    /**
     * Lets the field take only characters allowed in file names; a rejected character shows a
     * short hint.
     */
    public static void setupEditText(EditText editText, Activity activity) {
        applyLengthLimit(editText, activity, 0);
    }

    /**
     * Like setupEditText, and caps the text at maxLength characters (no cap for 0).
     */
    public static void applyLengthLimit(EditText editText, final Activity activity, int maxLength) {
        InputFilter nameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (INVALID_NAME_CHARS.indexOf(c) >= 0) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                if (kept == null) {
                    return null;
                }
                ToastUtil.show(activity, R.string.input_error);
                return kept.toString();
            }
        };
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{nameFilter, new InputFilter.LengthFilter(maxLength)});
        } else {
            editText.setFilters(new InputFilter[]{nameFilter});
        }
    }

    // ---- media scanning and intents ----

    /** Asks the media scanner to (re)read the file at path. */
    public static void scanMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Has the media scanner read the item's file; the client hears of the connection and of the
     * result, and the connection closes after the scan.
     */
    public static void scanFile(Context context, final MediaItem item,
                                final MediaScannerConnection.MediaScannerConnectionClient client) {
        final MediaScannerConnection[] holder = new MediaScannerConnection[1];
        holder[0] = new MediaScannerConnection(context.getApplicationContext(),
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        holder[0].scanFile(item.getPath(), null);
                        if (client != null) {
                            client.onMediaScannerConnected();
                        }
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        holder[0].disconnect();
                        if (client != null) {
                            client.onScanCompleted(path, uri);
                        }
                    }
                });
        holder[0].connect();
    }

    /** True when the intent asks to open a media file (view or share). */
    public static boolean isPlayIntent(Intent intent) {
        return IntentHandler.getMediaUri(intent) != null;
    }

    /**
     * Whether a failed rename may be tried once more: only with scoped storage (where the media
     * store may lag behind the file), and not again right after a retry.
     */
    public static synchronized boolean canRetryRename() {
        long now = System.currentTimeMillis();
        if (!DeviceUtil.isScopedStorage() || now - lastRenameRetry < RENAME_RETRY_WINDOW) {
            return false;
        }
        lastRenameRetry = now;
        return true;
    }

    // ---- privacy vault ----

    /** True while no password of the privacy vault is set, so its set-up comes first. */
    public static boolean shouldShowPrivacyGuide() {
        return !ShareUtils.hasPassword();
    }

    /** Opens the lock screen that sets the vault's password. */
    public static void showPrivacyGuide(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LockActivity.class), RequestCodes.REQUEST_SET_PASSWORD);
    }
}
