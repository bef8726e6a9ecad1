package app.player;

import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

/**
 * Small helpers of the controllers around queue lists: finding an item and the "added to queue"
 * message.
 */
public final class QueueHelper {

    private QueueHelper() {
    }

    /** Position of the first item that matches item, or fallback when none does. */
    public static int indexOf(List list, MediaItem item, int fallback) {
        if (list == null || item == null) {
            return fallback;
        }
        for (int i = 0; i < list.size(); i++) {
            if (MediaItemComparator.isSame((MediaItem) list.get(i), item)) {
                return i;
            }
        }
        return fallback;
    }

    /** The string resource formatted with the count as its only argument. */
    public static String formatCount(Context context, int resId, int count) {
        return context.getString(resId, String.valueOf(count));
    }
}
