// Stand-in for the version file of the maker's remote-config library (remote.VersionConfig),
// which is not part of this project.
package remote;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import util.IoUtils;

/**
 * The version file of a remote configuration: a JSON object whose "version" number grows with
 * every new release of the configuration. Same three places as the configuration itself.
 */
public abstract class VersionConfig {

    /** Path of the bundled copy inside the assets. */
    protected abstract String getLocalPath();

    /** Address the file is downloaded from. */
    protected abstract String getRemoteUrl();

    /** Where the downloaded copy is kept. */
    protected abstract String getInstallPath();

    /**
     * The version in the installed (else the bundled) file, 0 when it cannot be read.
     */
    public long readVersion(Context context) {
        InputStream in = null;
        try {
            in = RemoteFiles.open(context, getInstallPath(), getLocalPath());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(in, out, null, null);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).optLong("version", 0);
        } catch (Exception e) {
            return 0;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Downloads the version file into the install path; returns whether it worked. */
    public boolean download() {
        return RemoteFiles.download(getRemoteUrl(), getInstallPath());
    }
}
