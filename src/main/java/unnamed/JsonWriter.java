/*
 * Wraps Gson's streaming JsonWriter.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public final class JsonWriter {
    /**
     * Package-private so the adapters from Gson write through this same stream.
     */
    final com.google.gson.stream.JsonWriter out;

    public JsonWriter(Writer writer) {
        this.out = new com.google.gson.stream.JsonWriter(writer);
    }

    /**
     * Unlike JsonReader, these methods let each IOException pass to the caller unwrapped.
     */
    public void beginObject() throws IOException {
        out.beginObject();
    }

    public void endObject() throws IOException {
        out.endObject();
    }

    public void nullValue() throws IOException {
        out.nullValue();
    }
}
