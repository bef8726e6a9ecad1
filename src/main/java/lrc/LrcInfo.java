package lrc;

import lyrics.Lyrics;

/**
 * A lyric found for a song: where it came from (type), its text and its timed lines.
 * Types: 0 a timed LRC file, 1 none found, 2 the user removed the binding, 5 a text file without
 * times (shown as plain text). Only 0 and 5 can be edited.
 */
public class LrcInfo {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_NONE = 1;
    public static final int TYPE_REMOVED = 2;
    public static final int TYPE_PLAIN = 5;

    private final int type;
    private final String path;
    private final String text;
    private final Lyrics lyrics;

    public LrcInfo(int type, String path, String text, Lyrics lyrics) {
        this.type = type;
        this.path = path;
        this.text = text;
        this.lyrics = lyrics;
    }

    public int getType() {
        return type;
    }

    /** The lyric file, or null when there is none. */
    public String getPath() {
        return path;
    }

    /** The file's text as read. */
    public String getText() {
        return text;
    }

    /** The timed lines, or null for plain text and for no lyric. */
    public Lyrics getLyrics() {
        return lyrics;
    }
}
