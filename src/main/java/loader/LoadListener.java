package loader;

/**
 * Hears the progress of a configuration load run by {@link LoadExecutor}: loading, loaded (with
 * the parsed result) or failed.
 */
public interface LoadListener {

    void onLoadStateChanged(ThemeLoadEvent event);
}
