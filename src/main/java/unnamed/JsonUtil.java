/*
 * JSON helpers for the channel codec and the widget's fetch.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.json.JSONObject;

public final class JsonUtil {
    /**
     * null becomes JSONObject.NULL, a Map a JSONObject, a Collection or array a JSONArray; JSON
     * values and scalars stay as they are.
     */
    public static Object toJsonValue(Object value) {
        return JSONObject.wrap(value);
    }

    public static String readAll(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }
}
