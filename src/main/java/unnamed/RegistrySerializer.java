/*
 * The serializer that SerializerRegistry maps SerializerRegistry to; only passed around.
 */
package unnamed;

public final class RegistrySerializer {
    public static final RegistrySerializer INSTANCE = new RegistrySerializer();
}
