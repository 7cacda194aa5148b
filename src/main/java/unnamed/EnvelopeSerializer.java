/*
 * The serializer that SerializerRegistry maps Envelope to; only passed around.
 */
package unnamed;

public final class EnvelopeSerializer {
    public static final EnvelopeSerializer INSTANCE = new EnvelopeSerializer();
}
