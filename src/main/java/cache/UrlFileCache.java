package cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.AppContext;

/**
 * Where downloaded files of web addresses are kept: one file per address under the app's cache
 * folder, named by a hash of the address.
 */
public final class UrlFileCache {

    private UrlFileCache() {
    }

    /**
     * The local file path for the address (the file exists once it was downloaded).
     */
    public static String getFilePath(String url) {
        File dir = new File(AppContext.getInstance().getContext().getCacheDir(), "url_files");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, hash(url)).getAbsolutePath();
    }

    private static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(String.valueOf(url).hashCode());
        }
    }
}
