// Part of the stand-ins for remote servers (lyric search, album art search, subtitle search, theme
// list, update check; not served here): the setting that points each service at a base URL, by
// default the replacement server (LocalServer) on loopback.
package hostconfig;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Base URLs of the online services, kept in the "host_settings" preferences under
 * "&lt;service&gt;_base_url".
 */
public final class HostSettings {
    public static final String SERVICE_LYRICS = "lyrics";
    public static final String SERVICE_ALBUM_ART = "album_art";
    public static final String SERVICE_UPDATE = "update";
    public static final String SERVICE_SUBTITLE = "subtitle";
    public static final String SERVICE_THEMES = "themes";
    /** Used while no base URL is set: LocalServer on loopback. */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765";

    private HostSettings() {
    }

    /**
     * The service's base URL without a trailing slash.
     */
    public static String getBaseUrl(String service) {
        String url = DEFAULT_BASE_URL;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            url = prefs.getString(service + "_base_url", DEFAULT_BASE_URL);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static void setBaseUrl(String service, String baseUrl) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(service + "_base_url", baseUrl).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("host_settings", Context.MODE_PRIVATE);
    }
}
