/*
 * Helpers for reading media with MediaMetadataRetriever: a sampling interval chosen from duration,
 * and data-source setup that can fall back from a file path to a MediaStore URI.
 */
package player2;

import android.content.ContentUris;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;

import util.AppContext;
import util.DeviceUtil;
import util.Logger;

import java.io.File;

public abstract class MediaNativeUtil {

    // longer media gets a longer interval
    public static int getTimeSegment(int duration) {
        // Bounds are exclusive: 29999 ms gives 100, 30000 and 45000 give 300, and anything from
        // 120000 up gives 1000.
        if (duration < 30*1000) {
            return 100;
        }
        if (duration < 60*1000) {
            return 300;
        }
        if (duration < 120*1000) {
            return 600;
        }
        return 1000;
    }

    public static void setDataSource(MediaMetadataRetriever mediaMetadataRetriever, MediaItem mediaItem) {
        // use the content uri when the file path cannot be read directly
        if (DeviceUtil.isScopedStorage() && !new File(mediaItem.getPath()).canRead()) {
            // The URI is built in the video collection from the item id; if that throws, the path
            // is tried anyway.
            try {
                mediaMetadataRetriever.setDataSource(AppContext.getInstance().getContext(), ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaItem.getId()));
                return;
            } catch (Exception e) {
                Logger.d("MediaNativeUtil", e);
            }
        }
        mediaMetadataRetriever.setDataSource(mediaItem.getPath());
    }

}
