package download;

/**
 * Follows downloads by url: start, progress in bytes, and the end with a status (0 success,
 * 1 failure, other values errors the caller explains). Called on the main thread.
 */
public interface BrowserListener {

    void onStart(String url);

    void onProgress(String url, long loaded, long total);

    void onComplete(String url, int status);
}
