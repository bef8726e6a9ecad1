/*
 * Draws a round download control for a theme download. It always draws a ring, plus a down arrow
 * in state 0, a two-stroke mark in state 1, or a progress arc with percent text in state 2; in
 * state 3 it hides itself. setTask reads the starting state from ThemeDownloader. While the view
 * is attached, a listener registered with DownloadDispatcher updates the state from events whose
 * URL matches the task. onSizeChanged sets the square rectF used by both the ring and the arc.
 */
package com.prisario.music.model.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import loader.ThemeDownloader;

import app.player.common.DialogBuilderFactory;

import com.mine.videoplayer.R;

import util.DensityUtil;
import util.StringUtil;
import util.ToastUtil;

import download.BrowserListener;
import download.DownloadDispatcher;

import app.theme.DayTheme;

public class DownloadProgressView extends View {
    private DayTheme downloadTask;
    private int state = 0;
    private float progress = 0.0F;
    private String progressText = "0%";
    private int defaultColor = -855638017;
    private int progressColor = -12517496;
    private final BrowserListener downloadListener = new BrowserListener() {
        private boolean matchesTask(String url) {
            // A null task matches no URL, so events are ignored until setTask supplies one.
            return downloadTask != null && StringUtil.isEqual(url, downloadTask.getDownloadPath());
        }

        @Override
        public void onProgress(String taskUrl, long downloaded, long total) {
            if (matchesTask(taskUrl)) {
                setState(2);
                // Example: 512 of 2048 bytes gives 0.25, which draws a 90-degree arc labelled
                // "25%".
                setProgress((float) downloaded / total);
            }
        }

        @Override
        public void onStart(String url) {
            if (matchesTask(url)) {
                setState(2);
                setProgress(0.0F);
            }
        }

        @Override
        public void onComplete(String taskUrl, int resultCode) {
            if (matchesTask(taskUrl)) {
                // Result 0 hides the view with a success toast, and 1 returns it to the arrow with
                // a failure toast. Any other code opens an error dialog, which needs the view's
                // context to be an Activity.
                switch (resultCode) {
                    case 0:
                        setState(3);
                        ToastUtil.show(getContext(), R.string.download_succeed);
                        break;
                    case 1:
                        setState(0);
                        ToastUtil.show(getContext(), R.string.download_failed);
                        break;
                    default:
                        setState(0);
                        DialogBuilderFactory.showErrorDialog((Activity) getContext());
                }
            }
        }
    };
    private Paint paint;
    private Paint textPaint;
    private RectF rectF;

    private void drawDownloadIcon(Canvas canvas) {
        // Example with height 100: half is 40, the stem runs from y 30 to 70, and the arrowhead
        // strokes go to y 60 at 10 px either side.
        float left = getWidth() / 2;
        float half = getHeight() * 0.4f;
        float middle = (getHeight() + half) / 2.0f;

        canvas.drawLine(left, (getHeight() - half) / 2.0f, left, middle, paint);

        float arrowDepth = 10.0f;
        canvas.drawLine(left, middle, left - arrowDepth, middle - arrowDepth, paint);
        canvas.drawLine(left, middle, left + arrowDepth, middle - arrowDepth, paint);
    }

    private void drawProgress(Canvas canvas) {
        paint.setColor(progressColor);
        // The sweep starts at 270 degrees (the top) and runs clockwise by progress times 360.
        canvas.drawArc(rectF, 270.0F, progress * 360.0F, false, paint);
        if (progressText != null) {
            textPaint.setColor(defaultColor);
            // The text is centred horizontally; DensityUtil computes a baseline that centres it
            // vertically.
            canvas.drawText(progressText, (float) (getWidth() / 2),
                    DensityUtil.getBaseline(textPaint, getHeight() / 2), textPaint);
        }
    }

    private void drawRetryIcon(Canvas canvas) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float stemLength = getHeight() * 0.25f;
        float angledLength = getHeight() * 0.28f;

        // The stem rises 25% of the height from the centre. The second stroke is 28% long and
        // rotated 115 degrees about the centre; save and restore keep the rotation off later
        // drawing.
        canvas.drawLine(centerX, centerY, centerX, centerY - stemLength, paint);
        // second line drawn from the center, rotated by 115 degrees
        canvas.save();
        canvas.rotate(115.0f, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, centerY - angledLength, paint);
        canvas.restore();
    }

    public void setTask(DayTheme task) {
        downloadTask = task;
        // Only a task of source type 2 (a server picture) asks ThemeDownloader for its live
        // state. A null task, or any other type, hides the view.
        setState(task != null && task.getSourceType() == 2
                ? ThemeDownloader.getState(task.getDownloadPath()) : 3);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. The stroke style makes drawArc produce rings rather
        // than filled wedges.
        paint = new Paint(1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(getContext(), 2.0f));
        textPaint = new Paint(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
        rectF = new RectF();
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadDispatcher.addListener(downloadListener);
        // Reads the state again on attach, because download events that arrived while detached
        // were never received.
        setTask(downloadTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadDispatcher.removeListener(downloadListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Hidden state: nothing is drawn, not even the ring.
        if (3 == state) return;
        paint.setColor(defaultColor);
        canvas.drawArc(rectF, 270.0F, 360.0F, false, paint);
        if (state == 0) {
            drawDownloadIcon(canvas);
        } else if (1 == state) {
            drawRetryIcon(canvas);
        } else if (2 == state) {
            drawProgress(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: w 120, h 100 and no padding give size 100 and the rect (10, 0, 110, 100). The
        // square is centred on the full view size, not on the padded area.
        int innerW = w - getPaddingLeft() - getPaddingRight();
        int innerH = h - getPaddingTop() - getPaddingBottom();
        int size = Math.min(innerW, innerH);
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        rectF.set(left, top, (w + size) / 2, (h + size) / 2);
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setProgress(float percentage) {
        progress = percentage;
        // The cast truncates, so 0.999 shows as "99%".
        progressText = (int) (progress * 100.0F) + "%";
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setState(int newState) {
        if (state != newState) {
            state = newState;
            // 8 and 0 are View.GONE and View.VISIBLE. Visibility and redraw change only when the
            // state actually changes.
            setVisibility(state == 3 ? 8 : 0);
            invalidate();
        }
    }

    public void setTextSize(int size) {
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(2, size, getResources().getDisplayMetrics()));
        invalidate();
    }
}
