package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stream and text-file helpers.
 */
public final class IoUtils {
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    /** Closes the stream, cursor or other closeable, ignoring null and errors. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing useful can be done about a failed close
        }
    }

    /**
     * Copies in to out until the end of in; returns the number of bytes copied.
     *
     * @param buffer    buffer to use, or null for a new one
     * @param cancelled when given and set to true, the copy stops early
     */
    public static long copy(InputStream in, OutputStream out, byte[] buffer, AtomicBoolean cancelled) throws IOException {
        byte[] buf = buffer != null && buffer.length > 0 ? buffer : new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = in.read(buf)) != -1) {
            if (cancelled != null && cancelled.get()) {
                break;
            }
            out.write(buf, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    /**
     * Reads the whole file as UTF-8 text; null when it does not exist or cannot be read.
     */
    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, null, null);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the text as UTF-8 to the file (appending when append is true), creating missing
     * parent folders; returns whether it was written.
     */
    public static boolean writeText(String text, File file, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Reads the stream to its end and returns the bytes as an in-memory stream, so the source
     * (e.g. a network response) can be closed at once.
     */
    public static InputStream toStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out, null, null);
        } finally {
            closeQuietly(in);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}
