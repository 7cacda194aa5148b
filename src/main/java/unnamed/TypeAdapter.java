/*
 * Reads a value from JSON and writes one to JSON.
 */
package unnamed;

import java.io.IOException;

public abstract class TypeAdapter {
    public abstract Object read(JsonReader in) throws ReadException;

    public abstract void write(JsonWriter out, Object value) throws IOException;
}
