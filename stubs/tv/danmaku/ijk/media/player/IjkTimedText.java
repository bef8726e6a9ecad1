// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkTimedText (ijkplayer is not available
// as a Maven artifact): one timed-text cue, built from android.media.TimedText.
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

/**
 * A subtitle cue delivered by the player: its text and the box it should be drawn in.
 */
public final class IjkTimedText {
    private final Rect textBounds;
    private final String textChars;

    public IjkTimedText(Rect bounds, String text) {
        textBounds = bounds;
        textChars = text;
    }

    public Rect getBounds() {
        return textBounds;
    }

    public String getText() {
        return textChars;
    }
}
