package output;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes to the wrapped stream and keeps a running total of the bytes written.
 */
public class CountingOutputStream extends OutputStream {
    private long count;
    private OutputStream out;

    public CountingOutputStream(OutputStream outputStream) {
        this.out = outputStream;
    }

    @Override
    public void close() throws IOException {
        this.out.close();
    }

    public long getCount() {
        return this.count;
    }

    public void flush() throws IOException {
        this.out.flush();
    }

    public void write(int i) throws IOException {
        // The count only grows after the wrapped write returns, so a write that throws is not
        // counted.
        this.out.write(i);
        this.count++;
    }

    public void write(byte[] bArr) throws IOException {
        this.out.write(bArr);
        if (bArr != null) {
            this.count += (long) bArr.length;
        }
    }

    public void write(byte[] bArr, int i, int i2) throws IOException {
        this.out.write(bArr, i, i2);
        // Counts the requested length, i2, not the size of the whole array.
        this.count += (long) i2;
    }
}
