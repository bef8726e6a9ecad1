package subtitle;

import com.prisario.mediaplayer.subtitle.download.SubtitleClient;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

/**
 * Where the subtitle dialogs start an online search or download: it hands them to the subtitle
 * service (SubtitleClient), which works in the background and answers with a SubtitleSearchEvent
 * or SubtitleDownloadEvent on the bus, also when it fails.
 */
public final class SubtitleStatistics {

    private SubtitleStatistics() {
    }

    public static void onSearch(SubtitleRequest request) {
        SubtitleClient.search(request);
    }

    /**
     * Downloads the subtitle beside the video (into folder when the video's folder cannot be
     * written).
     */
    public static void onDownload(SubtitleRequest request, SubtitleInfo info, String folder) {
        SubtitleClient.download(request, info, folder);
    }
}
