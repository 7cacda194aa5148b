/*
 * Encodes a value into an encoder context; both are passed untyped.
 */
package unnamed;

import java.io.IOException;

public interface Encoder {
    void encode(Object value, Object context) throws IOException;
}
