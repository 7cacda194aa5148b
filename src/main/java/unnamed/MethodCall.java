/*
 * A method call from the Flutter side: the method's name and its arguments, a Map or a JSONObject.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(Object arguments, String method) {
        this.arguments = arguments;
        this.method = method;
    }

    /**
     * The argument under key, or null when there is none; a JSON null reads as null.
     */
    public Object argument(String key) {
        Object value = null;
        if (arguments instanceof Map) {
            value = ((Map) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            value = ((JSONObject) arguments).opt(key);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
