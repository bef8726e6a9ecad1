package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scrolling lyric view: shows the lines of an LRC text centred, the line of the current play time
 * in the current-line colour, and glides to the next line as the time moves on.
 */
public class LyricView extends View {

    /** One timed line of the lyric. */
    private static final class Line implements Comparable<Line> {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line other) {
            return Long.compare(time, other.time);
        }
    }

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Line> lines = new ArrayList<>();
    private int currentLine = -1;
    private float scrollOffset;
    private ValueAnimator scrollAnimator;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(0x99ffffff);
        currentPaint.setColor(0xffffffff);
        setTextSize(16);
    }

    /**
     * Shows the lines of an LRC text ("[mm:ss.xx]text", several time tags per line allowed);
     * null or text without timed lines clears the view.
     */
    public void setLyric(String lrcText) {
        lines.clear();
        currentLine = -1;
        scrollOffset = 0;
        if (!TextUtils.isEmpty(lrcText)) {
            for (String raw : lrcText.split("\\r?\\n")) {
                Matcher matcher = TIME_TAG.matcher(raw);
                List<Long> times = new ArrayList<>();
                int textStart = 0;
                while (matcher.find() && matcher.start() == textStart) {
                    long minutes = Long.parseLong(matcher.group(1));
                    long seconds = Long.parseLong(matcher.group(2));
                    String fraction = matcher.group(3);
                    long millis = 0;
                    if (fraction != null) {
                        millis = Long.parseLong(fraction);
                        // ".5" means 500 ms, ".05" 50 ms, ".005" 5 ms.
                        for (int i = fraction.length(); i < 3; i++) {
                            millis *= 10;
                        }
                    }
                    times.add(minutes * 60000 + seconds * 1000 + millis);
                    textStart = matcher.end();
                }
                String text = raw.substring(textStart).trim();
                for (long time : times) {
                    lines.add(new Line(time, text));
                }
            }
            Collections.sort(lines);
        }
        invalidate();
    }

    /** True while the view has timed lines to show. */
    public boolean hasLyric() {
        return !lines.isEmpty();
    }

    /** Text size of the lines, in sp. */
    public void setTextSize(float sizeSp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics());
        normalPaint.setTextSize(px);
        currentPaint.setTextSize(px);
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentPaint.setColor(color);
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalPaint.setColor(color);
        invalidate();
    }

    private float lineHeight() {
        return normalPaint.getFontSpacing() * 1.6f;
    }

    /** Moves the highlight to the line of the play time (ms). */
    public void setCurrentTime(long time) {
        int line = -1;
        for (int i = 0; i < lines.size() && lines.get(i).time <= time; i++) {
            line = i;
        }
        if (line == currentLine) {
            return;
        }
        int previous = currentLine;
        currentLine = line;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (previous >= 0 && line == previous + 1 && isShown()) {
            // The old line slides up into place over a short animation.
            scrollAnimator = ValueAnimator.ofFloat(lineHeight(), 0);
            scrollAnimator.setDuration(300);
            scrollAnimator.addUpdateListener(a -> {
                scrollOffset = (Float) a.getAnimatedValue();
                invalidate();
            });
            scrollAnimator.start();
        } else {
            scrollOffset = 0;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float lineHeight = lineHeight();
        int anchor = Math.max(currentLine, 0);
        int visible = (int) (getHeight() / lineHeight) / 2 + 2;
        for (int i = Math.max(0, anchor - visible); i < Math.min(lines.size(), anchor + visible + 1); i++) {
            float y = centerY + (i - anchor) * lineHeight + scrollOffset;
            Paint paint = i == currentLine ? currentPaint : normalPaint;
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            String text = TextUtils.ellipsize(lines.get(i).text, new android.text.TextPaint(paint),
                    getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END).toString();
            canvas.drawText(text, centerX, baseline, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
