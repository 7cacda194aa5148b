/*
 * Looks up adapters: Object gets the ObjectTypeAdapter from ObjectTypeAdapter.FACTORY; any other
 * class gets the real Gson's adapter, wrapped so it reads and writes through our JsonReader and
 * JsonWriter.
 */
package unnamed;

import java.io.IOException;

public final class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public TypeAdapter getAdapter(TypeToken<?> type) {
        if (type.rawType == Object.class) {
            return ObjectTypeAdapter.FACTORY.create(this);
        }
        @SuppressWarnings("unchecked")
        com.google.gson.TypeAdapter<Object> delegate =
                (com.google.gson.TypeAdapter<Object>) gson.getAdapter(type.rawType);
        return new TypeAdapter() {
            @Override
            public Object read(JsonReader in) throws ReadException {
                try {
                    return delegate.read(in.in);
                } catch (IOException e) {
                    throw new ReadException(e);
                }
            }

            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                delegate.write(out.out, value);
            }
        };
    }
}
