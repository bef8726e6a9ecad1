/*
 * Keeps a list of timed cues, filled by setSubtitle through parse, and shows the cue that covers
 * each play time passed to setCurrentTime after subtracting the item's subtitle offset.
 * setSubtitleText sets the shown text directly and does not touch the cue list. The styling
 * setters store colours and sizes or apply them to the TextView at once. onDraw uses the stored
 * outline values to draw the text twice, first as a stroke and then as the normal fill.
 */
package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.Logger;

/**
 * Shows the subtitle of the playing video: the cues of a subtitle file (SRT, WebVTT or ASS/SSA)
 * at the play time, shifted by the item's subtitle offset, or text handed in directly (a timed
 * text track). The text can have a colour with alpha, a background, an outline (border) and a
 * shadow.
 */
public class SubtitleView extends AppCompatTextView {

    /** One timed text of a subtitle file. */
    private static final class Cue {
        /**
         * Times are in milliseconds. A cue is shown while start <= time < end.
         */
        final long start;
        final long end;
        final CharSequence text;

        Cue(long start, long end, CharSequence text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /**
     * Hours may have any number of digits, the fraction may be marked by a comma or a dot, and it
     * may have one to three digits, so this also matches WebVTT lines that include hours.
     */
    private static final Pattern SRT_TIME = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");
    /**
     * WebVTT timing without hours (mm:ss.mmm); it is tried only when the full pattern fails.
     */
    private static final Pattern VTT_SHORT_TIME = Pattern.compile(
            "(\\d{2}):(\\d{2})\\.(\\d{3})\\s*-->\\s*(\\d{2}):(\\d{2})\\.(\\d{3})");
    /**
     * ASS time h:mm:ss.cc, where the last field is hundredths of a second.
     */
    private static final Pattern ASS_TIME = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})[.:](\\d{2})");

    private final List<Cue> cues = new ArrayList<>();
    private MediaItem mediaItem;
    private long currentTime;
    private boolean playing;
    private int borderColor = Color.BLACK;
    private int borderSize;
    /**
     * Kept so onDraw can restore the fill colour after drawing the outline in the border colour.
     */
    private int textColor = Color.WHITE;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextColor(Color.WHITE);
    }

    /**
     * Loads the cues of the item's subtitle file (null for none) in the given charset (null for
     * UTF-8) and shows the cue of the current time.
     */
    public void setSubtitle(MediaItem item, File subtitle, String charset) {
        mediaItem = item;
        cues.clear();
        if (subtitle != null && subtitle.isFile()) {
            try {
                // A null or unsupported charset name falls back to UTF-8.
                Charset cs = charset != null && Charset.isSupported(charset) ? Charset.forName(charset) : Charset.forName("UTF-8");
                String content = new String(Files.readAllBytes(subtitle.toPath()), cs);
                // Removes a leading byte order mark so it does not stick to the first line.
                if (content.startsWith("\uFEFF")) {
                    content = content.substring(1);
                }
                parse(content);
            } catch (IOException e) {
                Logger.d("SubtitleView", e);
            }
        }
        // With no cues the text is cleared; otherwise the cue for the last known time shows at
        // once, without waiting for the next time update.
        if (cues.isEmpty()) {
            setText("");
        } else {
            showCueAt(currentTime);
        }
    }

    private void parse(String content) {
        String[] lines = content.split("\\r?\\n");
        // Either marker anywhere in the file selects ASS parsing, and then only Dialogue lines
        // produce cues.
        boolean ass = content.contains("[Events]") || content.contains("Dialogue:");
        if (ass) {
            for (String line : lines) {
                if (line.startsWith("Dialogue:")) {
                    // Dialogue: Layer,Start,End,Style,Name,MarginL,MarginR,MarginV,Effect,Text
                    String[] fields = line.substring(9).split(",", 10);
                    if (fields.length == 10) {
                        long start = assTime(fields[1].trim());
                        long end = assTime(fields[2].trim());
                        // Removes override tags in braces and turns \N and \n into line breaks.
                        String text = fields[9].replaceAll("\\{[^}]*}", "").replace("\\N", "\n").replace("\\n", "\n");
                        // Drops cues whose times do not parse or whose span is empty or negative.
                        if (start >= 0 && end > start) {
                            cues.add(new Cue(start, end, text));
                        }
                    }
                }
            }
            return;
        }
        // Each line with a timing starts a cue. Number lines and header lines do not match, so
        // they are skipped.
        for (int i = 0; i < lines.length; i++) {
            long start;
            long end;
            Matcher m = SRT_TIME.matcher(lines[i]);
            if (m.find()) {
                start = time(m.group(1), m.group(2), m.group(3), m.group(4));
                end = time(m.group(5), m.group(6), m.group(7), m.group(8));
            } else {
                Matcher shortTime = VTT_SHORT_TIME.matcher(lines[i]);
                if (!shortTime.find()) {
                    continue;
                }
                start = time("0", shortTime.group(1), shortTime.group(2), shortTime.group(3));
                end = time("0", shortTime.group(4), shortTime.group(5), shortTime.group(6));
            }
            StringBuilder text = new StringBuilder();
            // Joins the following non-blank lines with <br> and advances i past them, so the outer
            // loop resumes after the block; Html.fromHtml then renders tags such as <i>.
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                i++;
                if (text.length() > 0) {
                    text.append("<br>");
                }
                text.append(lines[i]);
            }
            cues.add(new Cue(start, end, Html.fromHtml(text.toString())));
        }
    }

    private static long time(String h, String m, String s, String ms) {
        // Pads the fraction to three digits: "5" becomes 500 ms and "12" becomes 120 ms.
        String millis = (ms + "00").substring(0, 3);
        return Long.parseLong(h) * 3600000 + Long.parseLong(m) * 60000 + Long.parseLong(s) * 1000 + Long.parseLong(millis);
    }

    private static long assTime(String value) {
        Matcher m = ASS_TIME.matcher(value);
        if (!m.find()) {
            return -1;
        }
        // Appends a zero to turn hundredths into a fraction: "0:01:02.34" becomes 62 s plus "340",
        // so 62340 ms.
        return time(m.group(1), m.group(2), m.group(3), m.group(4) + "0");
    }

    /** Shows the cue of this play time (ms). */
    public void setCurrentTime(long time) {
        currentTime = time;
        showCueAt(time);
    }

    private void showCueAt(long time) {
        if (cues.isEmpty()) {
            return;
        }
        // A positive offset delays the text; at time 10000 with an offset of 2000, the cue
        // covering 8000 is shown.
        long shifted = time - (mediaItem != null ? mediaItem.getSubtitleOffset() : 0);
        CharSequence text = "";
        // A linear scan where the first match wins, so for overlapping cues the one listed first
        // is shown.
        for (Cue cue : cues) {
            if (cue.start <= shifted && shifted < cue.end) {
                text = cue.text;
                break;
            }
        }
        // Calls setText only when the text changes, so repeated time updates within one cue do not
        // lay the view out again.
        if (!text.toString().contentEquals(getText())) {
            setText(text);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Shows text of a timed text track directly (null clears it). */
    public void setSubtitleText(CharSequence text) {
        setText(text == null ? "" : text);
    }

    /** Text colour with an alpha of 0 to 1. */
    public void setSubtitleColor(int color, float alpha) {
        // Replaces the colour's own alpha with the clamped value scaled to 255; for example, 0.5
        // gives 128.
        textColor = (color & 0x00ffffff) | (Math.round(Math.max(0, Math.min(1, alpha)) * 255) << 24);
        setTextColor(textColor);
    }

    /** Background colour behind the text, with an alpha of 0 to 1. */
    public void setSubtitleBackground(int color, float alpha) {
        // Unlike the text colour, this multiplies the colour's own alpha: an opaque colour with
        // 0.5 gives 128, and a colour with alpha 0 stays invisible.
        int a = Math.round(Math.max(0, Math.min(1, alpha)) * Color.alpha(color));
        setBackgroundColor((color & 0x00ffffff) | (a << 24));
    }

    /** Outline around the letters; size 0 draws none. */
    public void setSubtitleBorder(int color, int size) {
        borderColor = color;
        borderSize = size;
        invalidate();
    }

    /** Drop shadow of the letters. */
    public void setSubtitleShadow(boolean enabled, int size) {
        // The radius is max(1, size) times density divided by 2, and the offset is half of it;
        // size 4 at density 2 gives a 4 px radius and a 2 px offset down and to the right.
        float radius = Math.max(1, size) * getResources().getDisplayMetrics().density / 2f;
        if (enabled) {
            setShadowLayer(radius, radius / 2, radius / 2, 0xcc000000);
        } else {
            setShadowLayer(0, 0, 0, 0);
        }
    }

    /** 0 left, 1 centre, 2 right. */
    public void setAlignment(int alignment) {
        // Any value other than 0 or 2 centres the text.
        int horizontal = alignment == 0 ? Gravity.START : alignment == 2 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        setGravity(horizontal | Gravity.BOTTOM);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn only when it has a size and a colour that is not fully transparent.
        if (borderSize > 0 && Color.alpha(borderColor) > 0) {
            // The outline pass draws the text as a thick stroke, then the fill pass on top.
            Paint paint = getPaint();
            Paint.Style style = paint.getStyle();
            float width = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The stroke width is size times density divided by 4; size 4 at density 2 gives 2 px.
            paint.setStrokeWidth(borderSize * getResources().getDisplayMetrics().density / 4f);
            setTextColor(borderColor);
            super.onDraw(canvas);
            // Restores the paint style, the stroke width and the fill colour before the second
            // pass, so the fill is drawn over the outline rather than as another stroke.
            paint.setStyle(style);
            paint.setStrokeWidth(width);
            setTextColor(textColor);
        }
        super.onDraw(canvas);
    }
}
