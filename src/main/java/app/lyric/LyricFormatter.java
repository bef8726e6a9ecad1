/*
 * Converts LRC lyric text into a chain of timed lines and back. parse drops info tags but keeps
 * the title and offset, and reads the run of time tags at the start of each line, making one entry
 * per tag. It sorts the entries by time and links them, so each line ends where the next one
 * starts and the last one gets a fixed span. format walks the current chain from its first line
 * and writes each start time through formatTime, after a [ti:] line when a title exists. Without
 * parsed lines, format returns the plain text unchanged.
 */
package app.lyric;

import lrc.LrcInfo;

import lyrics.LyricLine;
import lyrics.Lyrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between LRC text ("[mm:ss.xx]line") and timed lyric lines. Lines with several time
 * tags appear once per tag; the tags [ti:], [offset:] are understood, other tags are skipped.
 */
public final class LyricFormatter {
    /**
     * Minutes take 1 to 3 digits and seconds 1 or 2; the optional fraction after '.' or ':' takes
     * 1 to 3 digits, so "[01:02:30]" is read as 1 min 2 s 300 ms.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    /**
     * Must cover the whole trimmed line, key in any case; the value runs to the last ']'. Only ti
     * and offset are kept, and the other keys are dropped.
     */
    private static final Pattern INFO_TAG = Pattern.compile("^\\[(ti|ar|al|by|offset|re|ve|length):(.*)]\\s*$",
            Pattern.CASE_INSENSITIVE);
    /** How long the last line stays current. */
    private static final long LAST_LINE_MILLIS = 10_000;

    private LyricFormatter() {
    }

    /** The lyric as editable LRC text: normalised timed lines, or the plain text as it is. */
    public static String format(LrcInfo info) {
        if (info == null) {
            return "";
        }
        Lyrics lyrics = info.getLyrics();
        if (lyrics == null || lyrics.getCurrent() == null) {
            // With no current chain, this is a plain lyric and its stored text is returned as
            // written.
            return info.getText() == null ? "" : info.getText();
        }
        StringBuilder builder = new StringBuilder();
        if (lyrics.getTitle() != null && !lyrics.getTitle().isEmpty()) {
            builder.append("[ti:").append(lyrics.getTitle()).append("]\n");
        }
        for (LyricLine line = lyrics.getCurrent().getFirst(); line != null; line = line.getNext()) {
            builder.append(formatTime(line.getStartTime())).append(line.getText()).append('\n');
        }
        return builder.toString();
    }

    /** "[mm:ss.xx]" for the time in milliseconds. */
    public static String formatTime(long millis) {
        long total = Math.max(0, millis);
        // Example: 83456 ms gives 1 minute, 83 % 60 = 23 seconds and 456 / 10 = 45 hundredths, so
        // "[01:23.45]". Minutes above 99 print with more digits.
        return String.format(Locale.US, "[%02d:%02d.%02d]", total / 60000, (total / 1000) % 60, (total % 1000) / 10);
    }

    /** The timed lines of LRC text, or null when the text has no time tags. */
    public static Lyrics parse(String text) {
        if (text == null) {
            return null;
        }
        String title = "";
        long offset = 0;
        List<long[]> times = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            Matcher info = INFO_TAG.matcher(line);
            if (info.matches()) {
                String key = info.group(1).toLowerCase(Locale.ROOT);
                String value = info.group(2).trim();
                if ("ti".equals(key)) {
                    title = value;
                } else if ("offset".equals(key)) {
                    try {
                        // "+500" becomes 500. A later offset tag replaces an earlier one, because
                        // the offset is only applied after all lines are read.
                        offset = Long.parseLong(value.replace("+", ""));
                    } catch (NumberFormatException ignored) {
                        offset = 0;
                    }
                }
                continue;
            }
            Matcher matcher = TIME_TAG.matcher(line);
            List<Long> lineTimes = new ArrayList<>();
            int end = 0;
            // Only tags that follow directly after the previous one count. The line is trimmed, so
            // the first tag must start at 0. A tag later in the text stays in the content, and a
            // line with no leading tag adds nothing.
            while (matcher.find() && matcher.start() == end) {
                long minutes = Long.parseLong(matcher.group(1));
                long seconds = Long.parseLong(matcher.group(2));
                long fraction = 0;
                if (matcher.group(3) != null) {
                    String digits = matcher.group(3);
                    fraction = Long.parseLong(digits);
                    // The fraction is scaled to milliseconds by its digit count: "5" and "50" both
                    // become 500, and "500" stays 500.
                    fraction = digits.length() == 1 ? fraction * 100 : digits.length() == 2 ? fraction * 10 : fraction;
                }
                // Example: [02:03.4] gives 120000 + 3000 + 400 = 123400 ms.
                lineTimes.add(minutes * 60000 + seconds * 1000 + fraction);
                end = matcher.end();
            }
            String content = line.substring(end).trim();
            for (long time : lineTimes) {
                // Each tag stores its own copy of the content, so the index is unique and records
                // file order.
                times.add(new long[]{time, texts.size()});
                texts.add(content);
            }
        }
        if (times.isEmpty()) {
            return null;
        }
        // Ties in time are broken by the index, so lines sharing a time keep their file order.
        Collections.sort(times, (a, b) -> a[0] == b[0] ? Long.compare(a[1], b[1]) : Long.compare(a[0], b[0]));
        LyricLine first = null;
        LyricLine previous = null;
        for (long[] entry : times) {
            LyricLine line = new LyricLine();
            // A positive offset shows the lyric earlier.
            line.setStartTime(Math.max(0, entry[0] - offset));
            line.setText(texts.get((int) entry[1]));
            if (previous != null) {
                // Equal start times give the earlier line a zero-length span.
                previous.setEndTime(line.getStartTime());
                previous.setNext(line);
                line.setPrevious(previous);
            } else {
                first = line;
            }
            previous = line;
        }
        // times is not empty here, so previous is never null.
        previous.setEndTime(previous.getStartTime() + LAST_LINE_MILLIS);
        return new Lyrics(title, first);
    }
}
