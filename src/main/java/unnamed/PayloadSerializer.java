/*
 * The serializer that SerializerRegistry maps Payload to; only passed around.
 */
package unnamed;

public final class PayloadSerializer {
    public static final PayloadSerializer INSTANCE = new PayloadSerializer();
}
