/*
 * Keeps the audio tracks from a player's track list, keyed by each track's position in that list.
 * The getters work by sorted position and convert between that position and the key.
 */
package player2;

import android.util.Log;
import android.util.SparseArray;

import util.Logger;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class AudioTrackList {

    private SparseArray trackInfos = new SparseArray<>();
    private int selectedTrackId;

    public int getSelectedIndex() {
        // Returns -1 when the selected id is not an audio track. For example, tracks [video,
        // audio, audio] give keys 1 and 2, so id 2 maps to index 1 and id 0 maps to -1.
        return trackInfos.indexOfKey(selectedTrackId);
    }

    public int getTrackId(int index) {
        if (index < getTrackCount()) {
            return trackInfos.keyAt(index);
        }
        return -1;
    }

    public String getTrackLanguage(int index) {
        return index < getTrackCount() ? ((IjkTrackInfo) trackInfos.get(getTrackId(index))).getLanguage() : " ";
    }

    public String getTrackTitle(int index) {
        return index < getTrackCount() ? ((IjkTrackInfo) trackInfos.get(getTrackId(index))).getTitle() : "";
    }

    public int getTrackCount() {
        return trackInfos.size();
    }

    public void setTrackInfo(IjkTrackInfo[] ijkTrackInfos, int trackId) {
        if (Logger.DEBUG) {
            Log.e("AudioTrackInfo", "setTrackInfo: " + trackId);
        }
        // Clears before filling, so a null array leaves the list empty.
        trackInfos.clear();
        this.selectedTrackId = trackId;
        if (ijkTrackInfos != null) {
            for (int i = 0; i < ijkTrackInfos.length; i++) {
                IjkTrackInfo info = ijkTrackInfos[i];
                if (info != null) {
                    if (info.getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                        trackInfos.put(i, info);
                }
            }
        }
    }
}
