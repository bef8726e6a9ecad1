package app.task.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

import app.ad.AdCancelListener;
import app.task.data.DefaultFormatter;

/**
 * A batch of media file tasks (hide, unhide, rename, move, delete) run one after the other by the
 * {@link app.task.TaskRunner}. Per file the item callback is told before the work
 * ({@link AdCallback#onDismiss}, where the caller can still set the target) and after it
 * ({@link AdCallback#onResult}); both run on the worker thread. The complete callback runs on the
 * main thread with the items that succeeded and their number (0 when none did). An optional
 * progress dialog shows the formatter's text and lets the user cancel the rest of the batch.
 */
public class MediaOperation implements Runnable {

    private final Context context;
    private final List<TaskItem> items;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DefaultFormatter formatter = new DefaultFormatter();
    private boolean showProgress;
    private AdCancelListener cancelListener;
    private Callback completeCallback;
    private AdCallback adCallback;
    private volatile boolean cancelled;
    private ProgressDialog progressDialog;

    public MediaOperation(Context context, List<TaskItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public MediaOperation setFormatter(DefaultFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setCancelListener(AdCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setCompleteCallback(Callback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    /**
     * Runs the batch on the calling (worker) thread.
     */
    @Override
    public void run() {
        final int total = items.size();
        if (showProgress) {
            mainHandler.post(this::showProgressDialog);
        }
        final List<MediaItem> done = new ArrayList<>();
        for (int i = 0; i < total && !cancelled; i++) {
            TaskItem item = items.get(i);
            if (showProgress) {
                final String text = formatter.format(context, i, total, item.getMediaItem().getPath());
                final int processed = i;
                mainHandler.post(() -> {
                    if (progressDialog != null) {
                        progressDialog.setMessage(text);
                        progressDialog.setProgress(processed);
                    }
                });
            }
            if (adCallback != null) {
                adCallback.onDismiss(context, item);
            }
            boolean success;
            try {
                success = item.run(context);
            } catch (RuntimeException e) {
                success = false;
            }
            if (success) {
                done.add(item.getMediaItem());
            }
            if (adCallback != null) {
                adCallback.onResult(context, item, success);
            }
        }
        mainHandler.post(() -> {
            dismissProgressDialog();
            if (completeCallback != null) {
                completeCallback.onComplete(done, done.size());
            }
        });
    }

    private void showProgressDialog() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(items.size());
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (dialog, which) -> {
                    cancelled = true;
                    if (cancelListener != null) {
                        cancelListener.cancel();
                    }
                });
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Told before and after each file of the batch, on the worker thread.
     */
    public interface AdCallback {

        /**
         * Before the file is handled; the item's data is still its MediaItem.
         */
        void onDismiss(Context context, TaskItem taskItem);

        /**
         * After the file was handled; on success the item's data is the file result.
         */
        void onResult(Context context, TaskItem taskItem, boolean succeeded);
    }

    /**
     * Told on the main thread when the batch has finished or was cancelled.
     */
    public static class Callback {

        /**
         * @param mediaItems the items whose files were handled
         * @param result     how many succeeded (0 when none did)
         */
        public void onComplete(List<MediaItem> mediaItems, int result) {
        }
    }
}
