/*
 * Where an Encoder writes its fields; handed in by the encoding caller.
 */
package unnamed;

import java.io.IOException;

public interface EncoderContext {
    void add(FieldDescriptor field, Object value) throws IOException;
}
