/*
 * Wraps Gson's streaming JsonReader: peek() gives the JsonToken ordinal + 1 (see TokenTypes), and
 * every IOException comes out as ReadException.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class JsonReader {
    /**
     * Package-private so NumberReader and the adapters from Gson read the same stream directly,
     * skipping this wrapper.
     */
    final com.google.gson.stream.JsonReader in;

    public JsonReader(Reader reader) {
        this.in = new com.google.gson.stream.JsonReader(reader);
    }

    public int peek() throws ReadException {
        try {
            // JsonToken constants count from ordinal 0, so BEGIN_ARRAY, the first, comes out as 1,
            // and no token gives 0.
            return in.peek().ordinal() + 1;
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public boolean hasNext() throws ReadException {
        try {
            // False at the end of the current array or object.
            return in.hasNext();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    /**
     * A token of the wrong kind raises Gson's IllegalStateException, which is not an IOException,
     * so it passes through unwrapped; the same holds for the other begin, end and next methods.
     */
    public void beginArray() throws ReadException {
        try {
            in.beginArray();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public void endArray() throws ReadException {
        try {
            in.endArray();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public void beginObject() throws ReadException {
        try {
            in.beginObject();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public void endObject() throws ReadException {
        try {
            in.endObject();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public String nextName() throws ReadException {
        try {
            return in.nextName();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public String nextString() throws ReadException {
        try {
            // A number token is also accepted and returned as its text.
            return in.nextString();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public boolean nextBoolean() throws ReadException {
        try {
            return in.nextBoolean();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    public void nextNull() throws ReadException {
        try {
            // Consumes a literal null, the token that peek reports as 9.
            in.nextNull();
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }
}
