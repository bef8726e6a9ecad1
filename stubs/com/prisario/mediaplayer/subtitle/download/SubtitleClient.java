// Stand-in for the online subtitle service (the subtitle site's search and download API; remote
// server, not served here). It talks to the server named by the "subtitle" base URL setting
// (HostSettings), by default a local replacement on loopback (LocalServer).
package com.prisario.mediaplayer.subtitle.download;

import android.net.Uri;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;
import event.SubtitleDownloadEvent;
import event.SubtitleSearchEvent;
import executor.BackgroundExecutor;
import hostconfig.HostSettings;

/**
 * Searches subtitles with {@code <base>/subtitles/search?query=..&languages=en,fr&client=..},
 * answered as {@code {"subtitles": [{"name": "x.srt", "language": "English", "size": 1234,
 * "url": "http://..."}]}} (a relative url is taken from the search address), and downloads a
 * chosen one. Both run in the background and end with an event on the bus: a
 * SubtitleSearchEvent (no results when the search failed) or a SubtitleDownloadEvent (a null
 * path when the download failed).
 */
public final class SubtitleClient {
    private static final int TIMEOUT_MS = 15000;

    private SubtitleClient() {
    }

    /** The search address of the request. */
    public static String buildSearchUrl(SubtitleRequest request) {
        return Uri.parse(HostSettings.getBaseUrl(HostSettings.SERVICE_SUBTITLE) + "/subtitles/search").buildUpon()
                .appendQueryParameter("query", request.getKeyword() == null ? "" : request.getKeyword())
                .appendQueryParameter("languages", TextUtils.join(",", request.getLanguages()))
                .appendQueryParameter("client", request.getClientName() == null ? "" : request.getClientName())
                .build().toString();
    }

    public static void search(final SubtitleRequest request) {
        BackgroundExecutor.getExecutor().execute(() -> {
            ArrayList<SubtitleInfo> results = new ArrayList<>();
            String searchUrl = buildSearchUrl(request);
            try {
                JSONArray found = new JSONObject(new String(fetch(searchUrl), StandardCharsets.UTF_8))
                        .optJSONArray("subtitles");
                for (int i = 0; found != null && i < found.length(); i++) {
                    JSONObject entry = found.getJSONObject(i);
                    String url = entry.optString("url", "");
                    if (url.isEmpty()) {
                        continue;
                    }
                    results.add(new SubtitleInfo(entry.optString("name", ""), entry.optString("language", ""),
                            entry.optLong("size", 0), new URL(new URL(searchUrl), url).toString()));
                }
            } catch (Exception e) {
                results.clear();
            }
            EventBus.getInstance().post(SubtitleSearchEvent.create(request, results));
        });
    }

    /**
     * Saves the subtitle beside the video under its own name, or in the fallback folder when it
     * cannot be written there.
     */
    public static void download(final SubtitleRequest request, final SubtitleInfo info, final String fallbackFolder) {
        BackgroundExecutor.getExecutor().execute(() -> {
            String path = null;
            String name = info.getName() == null ? "" : new File(info.getName()).getName();
            try {
                byte[] body = fetch(info.getUrl());
                for (File folder : folders(request.getMediaItem(), fallbackFolder)) {
                    if (!name.isEmpty() && save(body, new File(folder, name))) {
                        path = new File(folder, name).getAbsolutePath();
                        break;
                    }
                }
            } catch (IOException e) {
                // Not downloaded: the path stays null.
            }
            EventBus.getInstance().post(SubtitleDownloadEvent.create(request, info, path));
        });
    }

    /** The video's folder, then the fallback folder. */
    private static List<File> folders(MediaItem item, String fallbackFolder) {
        List<File> folders = new ArrayList<>();
        if (item != null && !TextUtils.isEmpty(item.getPath())) {
            File parent = new File(item.getPath()).getParentFile();
            if (parent != null) {
                folders.add(parent);
            }
        }
        if (fallbackFolder != null) {
            folders.add(new File(fallbackFolder));
        }
        return folders;
    }

    private static boolean save(byte[] body, File target) {
        File folder = target.getParentFile();
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(body);
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
