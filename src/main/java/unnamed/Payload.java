/*
 * A payload type known to SerializerRegistry; only passed around.
 */
package unnamed;

public final class Payload {
}
