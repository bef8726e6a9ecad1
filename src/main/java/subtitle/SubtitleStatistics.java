package subtitle;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.mediaplayer.subtitle.download.SubtitleClient;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import util.AppContext;

/**
 * Where the subtitle dialogs start an online search or download: it hands them to the subtitle
 * service (SubtitleClient, which answers with events on the bus) and counts them in the
 * preferences, together with the folder of the last download.
 */
public final class SubtitleStatistics {
    private static final String PREFS = "subtitle_statistics";

    private SubtitleStatistics() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void onSearch(SubtitleRequest request) {
        SubtitleClient.search(request);
        SharedPreferences prefs = prefs();
        prefs.edit().putInt("search_count", prefs.getInt("search_count", 0) + 1).apply();
    }

    /**
     * Downloads the subtitle beside the video (into folder when the video's folder cannot be
     * written).
     */
    public static void onDownload(SubtitleRequest request, SubtitleInfo info, String folder) {
        SubtitleClient.download(request, info, folder);
        SharedPreferences prefs = prefs();
        prefs.edit().putInt("download_count", prefs.getInt("download_count", 0) + 1)
                .putString("last_download_folder", folder).apply();
    }

    public static int getSearchCount() {
        return prefs().getInt("search_count", 0);
    }

    public static int getDownloadCount() {
        return prefs().getInt("download_count", 0);
    }
}
