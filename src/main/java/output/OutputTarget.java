/*
 * Write destination: open yields a stream, and finish closes it with the outcome.
 */
package output;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface OutputTarget {
    void finish(OutputStream out, boolean write);
    OutputStream open() throws FileNotFoundException;
}
