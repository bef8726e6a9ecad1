package app.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The file name suffixes (with the dot, in lower and upper case) that the file pickers list:
 * subtitles for a video, lyrics for a song.
 */
public final class FileTypes {
    private static final String[] SUBTITLE = {"srt", "ass", "ssa", "vtt", "sub", "smi", "idx"};
    private static final String[] LYRIC = {"lrc", "txt"};

    private FileTypes() {
    }

    /** Suffixes of subtitle files (subtitle true) or lyric files. */
    public static List<String> getSupportedSuffixes(boolean subtitle) {
        List<String> suffixes = new ArrayList<>();
        for (String extension : subtitle ? SUBTITLE : LYRIC) {
            suffixes.add("." + extension);
            suffixes.add("." + extension.toUpperCase(Locale.ROOT));
        }
        return suffixes;
    }
}
