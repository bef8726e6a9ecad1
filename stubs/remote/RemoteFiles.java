// Stand-in for the file loading of the maker's remote-config library (config.ConfigHandler,
// remote.VersionConfig), which is not part of this project.
package remote;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.IoUtils;

/**
 * The three places of a remote configuration file: the copy bundled in the app's assets, the
 * copy installed in the app's folder, and the address it is downloaded from.
 */
public final class RemoteFiles {
    private static final int TIMEOUT_MS = 10000;

    private RemoteFiles() {
    }

    /**
     * Opens the installed copy when there is one, else the bundled asset.
     */
    public static InputStream open(Context context, String installPath, String assetPath) throws IOException {
        if (installPath != null) {
            File installed = new File(installPath);
            if (installed.isFile() && installed.length() > 0) {
                return new FileInputStream(installed);
            }
        }
        return context.getAssets().open(assetPath);
    }

    /**
     * Downloads the address over plain HTTP(S) into installPath (through a temporary file, so a
     * failed download leaves the old copy); returns whether it worked.
     */
    public static boolean download(String remoteUrl, String installPath) {
        if (remoteUrl == null || installPath == null) {
            return false;
        }
        File target = new File(installPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        File temp = new File(installPath + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            IoUtils.copy(in, out, null, null);
            IoUtils.closeQuietly(out);
            out = null;
            return temp.renameTo(target);
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
