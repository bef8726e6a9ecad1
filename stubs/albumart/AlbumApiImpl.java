// Stand-in for the online album-art search service (remote server, not served here). It talks to
// the server named by the "album_art" base URL setting (HostSettings), by default a local
// replacement on loopback (LocalServer).
package albumart;

import android.net.Uri;

import hostconfig.HostSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches {@code <base>/album/search?title=..&artist=..}; the server answers
 * {@code {"images": ["http://...", ...]}} (a relative address is taken from the base URL).
 */
public class AlbumApiImpl implements AlbumApi {

    @Override
    public String buildUrl(String title, String artist) {
        return Uri.parse(HostSettings.getBaseUrl(HostSettings.SERVICE_ALBUM_ART) + "/album/search").buildUpon()
                .appendQueryParameter("title", title == null ? "" : title)
                .appendQueryParameter("artist", artist == null ? "" : artist)
                .build().toString();
    }

    @Override
    public List<String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        List<String> urls = new ArrayList<>();
        URL base = new URL(HostSettings.getBaseUrl(HostSettings.SERVICE_ALBUM_ART) + "/");
        try {
            JSONArray images = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("images");
            if (images != null) {
                for (int i = 0; i < images.length(); i++) {
                    String url = images.optString(i, null);
                    if (url != null && !url.isEmpty()) {
                        urls.add(new URL(base, url).toString());
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException("Bad album search answer", e);
        }
        return urls;
    }
}
