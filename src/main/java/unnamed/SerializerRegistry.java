/*
 * Builds one static Registry that maps three classes to their singleton serializers. The second
 * map starts empty and only has removals applied, so it stays empty. Both maps are copied into the
 * Registry together with Configs.DEFAULT.
 */
package unnamed;

import java.util.HashMap;

public abstract class SerializerRegistry {
    public static final Registry SERIALIZERS;

    static {
        HashMap map = new HashMap();
        HashMap map2 = new HashMap();
        map.put(SerializerRegistry.class, RegistrySerializer.INSTANCE);
        map2.remove(SerializerRegistry.class);
        map.put(Payload.class, PayloadSerializer.INSTANCE);
        map2.remove(Payload.class);
        map.put(Envelope.class, EnvelopeSerializer.INSTANCE);
        map2.remove(Envelope.class);
        SERIALIZERS = new Registry(new HashMap(map), new HashMap(map2), Configs.DEFAULT, 23, false);
    }
}
