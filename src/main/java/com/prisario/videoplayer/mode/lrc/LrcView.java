/*
 * Draws lyrics synced to playback time on top of a TextView. The current line goes through
 * drawLines with subPaint, centred vertically. Earlier lines stack upward and later ones downward
 * in mainPaint, each row 20 alpha fainter than the one before. With no lines, the TextView's own
 * text shows instead: emptyText after setLyrics, fetchHintText after clearLyrics. updateTime picks
 * the line, and onSizeChanged caches the size that onDraw uses.
 */
package com.prisario.videoplayer.mode.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import util.DensityUtil;
import lib.common.ui.StepBarAttrs;
import lib.common.ui.theme.ModuleManager;
import lib.common.ui.theme.MusicManager;

import com.mine.videoplayer.R;

@SuppressLint("DrawAllocation")
public class LrcView extends AppCompatTextView {

    /**
     * subPaint draws the current line and mainPaint draws every surrounding line.
     */
    protected TextPaint mainPaint, subPaint;

    /**
     * Filled in onSizeChanged and zero until then; onDraw centres everything on these.
     */
    protected int viewWidth, viewHeight;
    protected int contentHeight;
    protected int visibleLineCount = 3;
    protected float lineSpacing;
    protected float mainTextSize, subTextSize;
    protected LrcLines lyrics;
    /**
     * Index into lyrics that updateTime sets and onDraw centres on.
     */
    protected int currentLine = 0;

    protected CharSequence fetchHintText;
    protected CharSequence emptyText;

    /**
     * When false, empty lyrics draw nothing, not even the TextView's placeholder text.
     */
    private boolean showPlaceholder = true;

    public LrcView(Context context) {
        super(context, null, android.R.attr.textViewStyle);
        initAttributes(null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        initAttributes(attrs);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lyrics.getLineCount() == 0) {
            if (showPlaceholder)
                super.onDraw(canvas);
            return;
        }

        // Lines are measured against subPaint and viewWidth only while the measured flag is false.
        // getLine results are then split on newlines into rows.
        if (!lyrics.measured)
            lyrics.measure(subPaint,viewWidth);

        // The current line is drawn first; its block height decides where the neighbouring rows
        // start.
        float currentY = drawLines(canvas, lyrics.getLine(currentLine).split("\n"), subPaint);
        float x = viewWidth / 2;
        // Starts one spacing plus half a main row above the current block's top. Example:
        // viewHeight 210, block 30, spacing 10 and mainTextSize 20 give 90 - 10 - 10 = 70.
        float y = (viewHeight - currentY) / 2 - lineSpacing - mainTextSize / 2;

        float lineHeight = mainTextSize + lineSpacing;
        // Each drawn row first subtracts 20, so the nearest row gets 235. After 12 rows alpha is
        // 15, and the 13th row drops to 0.
        int alpha = 255;
        String[] items;

        for (int i = currentLine - 1; i >= 0; i--) {
            items = lyrics.getLine(i).split("\n");
            for (int j = 0; j < items.length; j++) {
                // Rows whose centre would fall within half a text height of the top are skipped; y
                // stops moving once that happens.
                if (y > mainTextSize / 2) {

                    if (alpha < 20) {
                        alpha = 0;
                    } else {
                        alpha -= 20;
                    }
                    mainPaint.setAlpha(alpha);
                    canvas.drawText(items[j], x, centerTextY(mainPaint, y), mainPaint);

                    y -= lineHeight;
                }
            }
        }

        // Mirror of the upward pass: it starts one spacing plus half a row below the current
        // block's bottom.
        y = (viewHeight + currentY) / 2 + lineSpacing + mainTextSize / 2;
        alpha = 255;
        for (int i = currentLine + 1; i < lyrics.getLineCount(); i++) {
            items = lyrics.getLine(i).split("\n");
            for (int j = 0; j < items.length; j++) {
                // Stops drawing once a row would reach within half a text height of the bottom
                // edge.
                if (y < viewHeight - mainTextSize / 2) {
                    if (alpha < 20) {
                        alpha = 0;
                    } else {
                        alpha -= 20;
                    }
                    mainPaint.setAlpha(alpha);
                    canvas.drawText(items[j], x, centerTextY(mainPaint, y), mainPaint);
                    y += lineHeight;
                }
            }
        }
    }

    // Returns the baseline that vertically centers the text on y.
    private float centerTextY(Paint paint, float y) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float distance = fontMetrics.bottom - fontMetrics.top;
        return y - fontMetrics.descent + distance / 2;
    }

    protected boolean isDeskMode() {
        // False selects the empty-text variant with an inline search icon; desk subclasses return
        // true for plain text.
        return false;
    }

    private void initAttributes(AttributeSet attrs) {
        int mainTextColor = Color.WHITE;
        int subTextColor = ModuleManager.getInstance().getThemeColor();
        if (null != attrs) {
            // Attribute indices: 0 sub colour, 1 sub size, 2 spacing, 3 main colour, 4 main size,
            // 5 visible line count.
            TypedArray a = getContext().obtainStyledAttributes(attrs, StepBarAttrs.lrcViewAttrs);
            mainTextSize = a.getDimension(4, 20.0f);
            subTextSize = a.getDimension(1, 30.0f);
            visibleLineCount = a.getInteger(5, 5);
            lineSpacing = a.getDimension(2, 10.0f);
            mainTextColor = a.getColor(3, Color.WHITE);
            subTextColor = a.getColor(0, ModuleManager.getInstance().getThemeColor());
            a.recycle();
        } else {
            // Without attributes, sizes come from sp/dp conversions, and the colours keep the
            // white and theme defaults set above.
            mainTextSize = DensityUtil.sp2px(getContext(), 18.0f);
            subTextSize = DensityUtil.sp2px(getContext(), 20.0f);
            visibleLineCount = 4;
            lineSpacing = DensityUtil.dp2px(getContext(), 6.0f);
        }
        // Example: subTextSize 30, 5 lines, spacing 10 gives 150 + 60 = 210 px. RennoVioView forces
        // this as its height.
        contentHeight = (int) (subTextSize * visibleLineCount + lineSpacing * (visibleLineCount + 1));
        mainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        subPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setTextSize(mainTextSize);
        mainPaint.setTextAlign(Paint.Align.CENTER);
        mainPaint.setColor(mainTextColor);
        mainPaint.setTypeface(Typeface.DEFAULT);

        subPaint.setTextSize(subTextSize);
        subPaint.setTextAlign(Paint.Align.CENTER);
        subPaint.setColor(subTextColor);
        subPaint.setTypeface(Typeface.DEFAULT);

        lyrics = new LrcLines();
        // The TextView's own text uses the main size and colour and centre gravity, so
        // placeholders match the lyric rows.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
        setTextColor(mainTextColor);
        setGravity(Gravity.CENTER);
        fetchHintText = getResources().getString(R.string.get_lrc_from_net);

        if (isDeskMode()) {
            emptyText = getResources().getString(R.string.no_lrc);
        } else {
            String noLrcTip = getResources().getString(R.string.no_lrc_2);
            SpannableString span = new SpannableString(noLrcTip);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.musicplay_lrc_search);
            int imageSize = DensityUtil.dp2px(getContext(), 20.0f);
            drawable.setBounds(0, 0, imageSize, imageSize);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // The no_lrc_2 string must contain "%s". The icon span covers those two characters,
            // and a missing marker gives start -1, which setSpan rejects.
            int start = noLrcTip.indexOf("%s");

            span.setSpan(imageSpan, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyText = span;

        }
    }

    /**
     * Block height is n rows plus n-1 spacings, centred in getHeight(). Example: 2 rows of 30 with
     * spacing 10 give 70 in a 210 view, so the row centres are 85 and 125. Null or empty input
     * draws nothing and returns 0.
     */
    public float drawLines(Canvas canvas, String[] lines, Paint paint) {
        if (lines == null || lines.length == 0)
            return 0;
        float textHeight = lines.length * paint.getTextSize() + (lines.length - 1) * lineSpacing;
        float y = (getHeight() - textHeight) / 2 + paint.getTextSize() / 2;

        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2, centerTextY(paint, y), paint);
            y += (paint.getTextSize() + lineSpacing);
        }
        return textHeight;
    }

    /**
     * postInvalidate lets this run off the UI thread. A redraw is requested only when the returned
     * index is not -1.
     */
    public synchronized void updateTime(long time) {
        currentLine = lyrics.getLineIndex(time);
        if (currentLine != -1) {
            postInvalidate();
        }
    }

    public void setLyrics(LrcSource lyricsReader) {
        // emptyText becomes the fallback that onDraw shows if the new source yields no lines.
        lyrics.setSource(lyricsReader);
        setText(emptyText);
        postInvalidate();
    }

    public void refreshTheme() {
        // Only the current-line colour changes, and no invalidate is posted, so it shows on the
        // next draw.
        subPaint.setColor(MusicManager.getInstance().isDefaultTheme() ? 0xFF326AE1 : ModuleManager.getInstance().getThemeColor());
    }

    public void clearLyrics() {
        lyrics.setSource(null);
        setText(fetchHintText);
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The measured size is cached rather than w and h; onDraw reads these instead of
        // getWidth/getHeight.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
