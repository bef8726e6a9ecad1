/*
 * Pass-through output stream that tallies how many bytes reached the wrapped stream, so a caller
 * can read the written size after closing it.
 */
package output;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private long count;
    private OutputStream out;

    public CountingOutputStream(OutputStream outputStream) {
        this.out = outputStream;
    }

    @Override
    public void close() throws IOException {
        // Closing leaves count untouched, so getCount stays valid after close.
        this.out.close();
    }

    public long getCount() {
        return this.count;
    }

    public void flush() throws IOException {
        this.out.flush();
    }

    public void write(int byteValue) throws IOException {
        this.out.write(byteValue);
        // The count grows only after the delegate write returns, so a write that throws adds
        // nothing.
        this.count++;
    }

    public void write(byte[] buffer) throws IOException {
        this.out.write(buffer);
        if (buffer != null) {
            this.count += buffer.length;
        }
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.out.write(buffer, offset, length);
        // Counts the requested length, not the size of the whole array.
        this.count += length;
    }
}
