package dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisario.mediaplayer.entity.MediaItem;

import app.bus.EventBus;
import event.IntentResultEvent;
import intent.IntentHandler;
import util.MainThreadExecutor;

/**
 * Routes the intent the launch screen was started with. A plain launch (or any intent that names
 * no media) gives result 0, and the launch screen goes on to the main screen. An intent that
 * opens a media file has the file queued in its player and gives result 1 (single = a video,
 * which the launch screen opens in the video player), or 2 when the file cannot be found. The
 * result is posted as an IntentResultEvent.
 */
public final class IntentDispatcher {

    private IntentDispatcher() {
    }

    /**
     * Works out the result on the calling thread; queueing and the event happen on the main
     * thread.
     */
    public static void dispatch(Context context, Intent intent) {
        Uri uri = IntentHandler.getMediaUri(intent);
        if (uri == null) {
            post(IntentHandler.RESULT_NONE, null);
            return;
        }
        MediaItem item = IntentHandler.findMediaItem(context.getApplicationContext(), uri);
        post(item == null ? IntentHandler.RESULT_NOT_SCANNED : IntentHandler.RESULT_QUEUED, item);
    }

    private static void post(final int result, final MediaItem item) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (item != null) {
                    IntentHandler.play(item);
                }
                EventBus.getInstance().post(new IntentResultEvent(result, item, item != null && item.isVideo()));
            }
        });
    }
}
