// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.ITrackInfo (ijkplayer is not
// available as a Maven artifact). The type codes are those of android.media.MediaPlayer.TrackInfo.
package tv.danmaku.ijk.media.player.misc;

/**
 * Describes one stream of the playing media.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;
    int MEDIA_TRACK_TYPE_METADATA = 5;

    int getTrackType();

    String getLanguage();

    String getInfoInline();
}
