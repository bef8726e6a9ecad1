// Stand-in for the configuration loader of the maker's remote-config library
// (config.ConfigHandler), which is not part of this project.
package config;

import android.content.Context;

import java.io.InputStream;

import remote.RemoteFiles;
import util.IoUtils;

/**
 * Loads one configuration file: the copy downloaded into getInstallPath() when there is one,
 * else the copy bundled at getLocalPath() in the assets; subclasses turn the file into their
 * result in parse(). download() refreshes the installed copy from getRemoteUrl().
 */
public abstract class ConfigHandler {

    /** Path of the bundled copy inside the assets. */
    protected abstract String getLocalPath();

    /** Address the file is downloaded from. */
    protected abstract String getRemoteUrl();

    /** Where the downloaded copy is kept. */
    protected abstract String getInstallPath();

    /** Turns the file's content into the result. */
    protected abstract Object parse(InputStream is) throws Exception;

    /**
     * Reads and parses the installed (else the bundled) file; null when neither can be read.
     */
    public Object load(Context context) {
        InputStream in = null;
        try {
            in = RemoteFiles.open(context, getInstallPath(), getLocalPath());
            return parse(in);
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Downloads the file into the install path; returns whether it worked. */
    public boolean download() {
        return RemoteFiles.download(getRemoteUrl(), getInstallPath());
    }
}
