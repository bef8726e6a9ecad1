// Stand-in for the online album-art search service (remote server, not served here): the client
// interface.
package albumart;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Album cover search: the request URL and the reading of its answer.
 */
public interface AlbumApi {

    /**
     * URL that searches covers of the album (title) by the artist.
     */
    String buildUrl(String title, String artist);

    /**
     * The image URLs in the service's answer.
     */
    List<String> parse(InputStream in) throws IOException;
}
