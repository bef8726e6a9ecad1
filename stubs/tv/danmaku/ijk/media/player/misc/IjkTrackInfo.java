// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IjkTrackInfo (ijkplayer is not
// available as a Maven artifact). AndroidMediaPlayer builds it from android.media.MediaPlayer's
// TrackInfo; the title is read from the track format when the container names the stream.
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * One stream of the playing media: its type, language and title.
 */
public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String language;
    private final String title;

    public IjkTrackInfo(int trackType, String language, String title) {
        this.trackType = trackType;
        this.language = language == null ? "und" : language;
        this.title = title == null ? "" : title;
    }

    /**
     * Copies type and language from the framework track. The title comes from the "title" key of
     * the track's format, which some extractors fill from the container; otherwise it is empty.
     */
    public static IjkTrackInfo from(MediaPlayer.TrackInfo info) {
        String title = "";
        if (Build.VERSION.SDK_INT >= 19) {
            MediaFormat format = info.getFormat();
            if (format != null && format.containsKey("title")) {
                try {
                    title = format.getString("title");
                } catch (Exception ignored) {
                    title = "";
                }
            }
        }
        return new IjkTrackInfo(info.getTrackType(), info.getLanguage(), title);
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getInfoInline() {
        return trackType + ", " + language + (title.isEmpty() ? "" : ", " + title);
    }

    @Override
    public String toString() {
        return "IjkTrackInfo{" + getInfoInline() + "}";
    }
}
