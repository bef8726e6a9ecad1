package sort;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.player.common.AppSettings;
import app.player.common.VideoPreferences;

/**
 * Sorts a list of media items by the order the user saved: for music per set (key and direction
 * from AppSettings), for video one order for all lists (VideoPreferences).
 */
public class SortHelper {

    private final String key;
    private final boolean reverse;

    private SortHelper(String key, boolean reverse) {
        this.key = key;
        this.reverse = reverse;
    }

    /**
     * The saved order of the given list, or null when a music playlist has none saved (its own
     * stored order then stands).
     *
     * @param mediaType 0 music, 1 video
     * @param setId     the id of the list being sorted
     */
    public static SortHelper get(int mediaType, int setId) {
        if (mediaType == 1) {
            VideoPreferences preferences = VideoPreferences.getInstance();
            return new SortHelper(preferences.getSortStyle(), preferences.isSortReverse());
        }
        String key = AppSettings.getInstance().getMediaSetSort(setId);
        if (key == null) {
            if (setId > 0) {
                return null;
            }
            key = setId == -5 ? "track" : "title";
        }
        return new SortHelper(key, AppSettings.getInstance().isMediaSetSortReverse(setId));
    }

    /**
     * Sorts the list in place.
     */
    public void sort(List<MediaItem> items) {
        if (items == null || items.size() < 2) {
            return;
        }
        Comparator<MediaItem> comparator = createComparator(key);
        Collections.sort(items, reverse ? Collections.reverseOrder(comparator) : comparator);
    }

    /**
     * Dates, sizes and durations list the largest first; text, year and track numbers ascend.
     */
    private static Comparator<MediaItem> createComparator(String key) {
        switch (key == null ? "" : key) {
            case "year":
                return (a, b) -> a.getYear() != b.getYear()
                        ? Integer.compare(a.getYear(), b.getYear()) : compareText(a.getTitle(), b.getTitle());
            case "artist":
                return (a, b) -> compareText(a.getArtist(), b.getArtist());
            case "album":
                return (a, b) -> compareText(a.getAlbum(), b.getAlbum());
            case "folder_path":
                return (a, b) -> compareText(parentOf(a.getPath()), parentOf(b.getPath()));
            case "track":
                return (a, b) -> a.getTrack() != b.getTrack()
                        ? Integer.compare(a.getTrack(), b.getTrack()) : compareText(a.getTitle(), b.getTitle());
            case "date":
            case "video_date":
                return (a, b) -> Long.compare(b.getDate(), a.getDate());
            case "video_size":
                return (a, b) -> Long.compare(b.getSize(), a.getSize());
            case "video_duration":
                return (a, b) -> Integer.compare(b.getDuration(), a.getDuration());
            case "title":
            case "video_name":
            default:
                return (a, b) -> compareText(a.getTitle(), b.getTitle());
        }
    }

    private static String parentOf(String path) {
        return path == null ? null : new java.io.File(path).getParent();
    }

    /**
     * Case-insensitive text order; missing text sorts last.
     */
    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareToIgnoreCase(b);
    }
}
