/*
 * Where encoded bytes go, handed in by the caller (a file, a stream).
 */
package unnamed;

import java.io.IOException;

public interface OutputSink {
    void write(byte[] bytes, int offset, int length) throws IOException;
}
