package video;

import android.media.MediaMetadataRetriever;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Reads a video file's frame size, duration and rotation from its metadata.
 */
public class VideoSizeDetector {

    private MediaMetadataRetriever retriever;

    public VideoSizeDetector() {
    }

    /**
     * @return {width, height, duration in ms, rotation in degrees}; zeros for what cannot be read
     */
    public int[] detect(MediaItem item) {
        int[] result = new int[4];
        release();
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.getPath());
            result[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            result[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            result[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            result[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            // An unreadable file leaves the zeros.
        }
        return result;
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                // Already released.
            }
            retriever = null;
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
