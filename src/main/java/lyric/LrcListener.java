package lyric;

import lrc.LrcInfo;
import lrc.LrcItem;

/**
 * Receives the results of LrcManager.
 */
public interface LrcListener {
    /** The lyric of the item was read; info's type says what was found. */
    void onLrcLoaded(LrcItem item, LrcInfo info);

    /** The lyric binding of the item changed; a new result follows. */
    void onLrcReset(LrcItem item);

    /** Whether the manager may load for the item now. */
    boolean canSearch(LrcItem item);
}
