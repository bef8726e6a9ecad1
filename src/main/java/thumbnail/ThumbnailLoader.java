package thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Builds the frame strip of a video for a range bar: frames taken at even steps through the
 * video, drawn side by side into one bitmap the size of the view. After every frame the listener
 * gets the strip drawn so far, on the main thread.
 */
public class ThumbnailLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ThumbnailListener listener;
    private volatile boolean released;
    private Thread worker;

    public ThumbnailLoader() {
    }

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading the strip for the view's current (or, before layout, later) size.
     */
    public void load(final View view, final MediaItem item) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.post(() -> {
                if (!released && view.getWidth() > 0 && view.getHeight() > 0) {
                    load(view, item);
                }
            });
            return;
        }
        final int width = view.getWidth();
        final int height = view.getHeight();
        worker = new Thread(() -> buildStrip(item, width, height), "ThumbnailLoader");
        worker.start();
    }

    private void buildStrip(MediaItem item, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.getPath());
            long duration = item.getDuration();
            if (duration <= 0) {
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = value == null ? 0 : Long.parseLong(value);
            }
            int frameWidth = Math.max(1, height * 3 / 4);
            int count = Math.max(1, (width + frameWidth - 1) / frameWidth);
            Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(strip);
            for (int i = 0; i < count && !released; i++) {
                long timeUs = duration * 1000L * (2 * i + 1) / (2L * count);
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                canvas.drawBitmap(frame, centerCrop(frame, frameWidth, height),
                        new Rect(i * frameWidth, 0, (i + 1) * frameWidth, height), null);
                frame.recycle();
                final int index = i;
                final Bitmap snapshot = strip.copy(Bitmap.Config.ARGB_8888, false);
                mainHandler.post(() -> {
                    if (!released && listener != null) {
                        listener.onThumbnailReady(index, item, snapshot);
                    }
                });
            }
        } catch (RuntimeException e) {
            // A file without frames leaves the bar empty.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Already released.
            }
        }
    }

    /**
     * The part of the frame that fills a slot of the given size without distortion.
     */
    private static Rect centerCrop(Bitmap frame, int slotWidth, int slotHeight) {
        float slotRatio = slotWidth / (float) slotHeight;
        int w = frame.getWidth();
        int h = frame.getHeight();
        if (w / (float) h > slotRatio) {
            int cropWidth = Math.round(h * slotRatio);
            return new Rect((w - cropWidth) / 2, 0, (w + cropWidth) / 2, h);
        }
        int cropHeight = Math.round(w / slotRatio);
        return new Rect(0, (h - cropHeight) / 2, w, (h + cropHeight) / 2);
    }

    /**
     * Stops loading; no more callbacks follow.
     */
    public void release() {
        released = true;
        listener = null;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * Receives the strip after each frame.
     */
    public interface ThumbnailListener {
        void onThumbnailReady(int index, MediaItem mediaItem, Bitmap bitmap);
    }
}
