/*
 * Reads arbitrary JSON into plain Java values: lists for arrays, OrderedMap for objects, and
 * strings, numbers, booleans or null for scalars. Reading uses a loop with an explicit stack of
 * open containers, so deep nesting does not grow the call stack. Writing delegates to the adapter
 * that Gson resolves for the value's runtime class. Numbers are read through NumberReader using
 * the policy given at construction.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends TypeAdapter {
    public static final ObjectAdapterFactory FACTORY = new ObjectAdapterFactory(1);
    public final Gson gson;
    public final int numberPolicy;

    public ObjectTypeAdapter(Gson gson, int numberPolicy) {
        this.gson = gson;
        this.numberPolicy = numberPolicy;
    }

    /**
     * Token ordinal 0 opens an array and ordinal 2 opens an object. Any other token is a scalar
     * and is returned directly, without the loop.
     */
    @Override
    public final Object read(JsonReader in) throws ReadException {
        Object orderedMap;
        Object simpleValue;
        int token = in.peek();
        int ordinal = TokenTypes.ordinal(token);
        if (ordinal == 0) {
            in.beginArray();
            orderedMap = new ArrayList();
        } else if (ordinal != 2) {
            orderedMap = null;
        } else {
            in.beginObject();
            orderedMap = new OrderedMap(true);
        }
        if (orderedMap == null) {
            return readSimpleValue(token, in);
        }
        // Nested containers are tracked on a stack instead of recursing
        ArrayDeque arrayDeque = new ArrayDeque();
        while (true) {
            while (in.hasNext()) {
                // A name is read only while the current container is a map; array elements have no
                // name.
                String name = orderedMap instanceof Map ? in.nextName() : null;
                int nextToken = in.peek();
                int nextOrdinal = TokenTypes.ordinal(nextToken);
                if (nextOrdinal == 0) {
                    in.beginArray();
                    simpleValue = new ArrayList();
                } else if (nextOrdinal != 2) {
                    simpleValue = null;
                } else {
                    in.beginObject();
                    simpleValue = new OrderedMap(true);
                }
                boolean isContainer = simpleValue != null;
                if (simpleValue == null) {
                    simpleValue = readSimpleValue(nextToken, in);
                }
                if (orderedMap instanceof List) {
                    ((List) orderedMap).add(simpleValue);
                } else {
                    ((Map) orderedMap).put(name, simpleValue);
                }
                // A new container is added to its parent first. The parent is then pushed, and the
                // new container becomes current so that the following tokens fill it.
                if (isContainer) {
                    arrayDeque.addLast(orderedMap);
                    orderedMap = simpleValue;
                }
            }
            // The current container is exhausted. Close it, then return it if it is the outermost
            // one, or otherwise resume its parent.
            if (orderedMap instanceof List) {
                in.endArray();
            } else {
                in.endObject();
            }
            if (arrayDeque.isEmpty()) {
                return orderedMap;
            }
            orderedMap = arrayDeque.removeLast();
        }
    }

    /**
     * If Gson resolves the runtime class back to this adapter, for example for a bare new
     * Object(), an empty JSON object is written instead. Delegating in that case would recurse
     * forever.
     */
    @Override
    public final void write(JsonWriter out, Object obj) throws IOException {
        if (obj == null) {
            out.nullValue();
            return;
        }
        TypeAdapter adapter = this.gson.getAdapter(new TypeToken<>(obj.getClass()));
        if (adapter instanceof ObjectTypeAdapter) {
            out.beginObject();
            out.endObject();
        } else {
            adapter.write(out, obj);
        }
    }

    /**
     * Ordinals 5 to 8 map to string, number, boolean and JSON null. Any other ordinal logs a
     * warning and yields null.
     */
    public final Serializable readSimpleValue(int token, JsonReader jsonReader) throws ReadException {
        int ordinal = TokenTypes.ordinal(token);
        if (ordinal == 5) {
            return jsonReader.nextString();
        }
        if (ordinal == 6) {
            return NumberReader.read(this.numberPolicy, jsonReader);
        }
        if (ordinal == 7) {
            return jsonReader.nextBoolean();
        }
        if (ordinal != 8) {
            Logger.warn("Unexpected token: ".concat(TokenTypes.name(token)));
            return null;
        }
        jsonReader.nextNull();
        return null;
    }
}
