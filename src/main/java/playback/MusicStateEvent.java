package playback;

/**
 * Posted when a player starts or stops playing. The media type says which player: 0 the audio
 * player, 1 the video player.
 */
public class MusicStateEvent {

    private final boolean playing;
    private final int mediaType;

    public MusicStateEvent(boolean playing, int mediaType) {
        this.playing = playing;
        this.mediaType = mediaType;
    }

    /** Builds an event for the given play state and player type. */
    public static MusicStateEvent create(boolean playing, int mediaType) {
        return new MusicStateEvent(playing, mediaType);
    }

    /** True while playing. */
    public boolean isPlaying() {
        return playing;
    }

    /** 0 for the audio player, 1 for the video player. */
    public int getMediaType() {
        return mediaType;
    }

    /** True when the event comes from the video player. */
    public boolean isVideo() {
        return mediaType == 1;
    }
}
