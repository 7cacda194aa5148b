/*
 * Maps classes to their serializers. Only the first map is read; the other arguments are taken as
 * SerializerRegistry passes them and kept by nothing.
 */
package unnamed;

import java.util.Map;

public final class Registry {
    public final Map serializers;

    public Registry(Map serializers, Map others, Settings settings, int flags, boolean strict) {
        this.serializers = serializers;
    }
}
