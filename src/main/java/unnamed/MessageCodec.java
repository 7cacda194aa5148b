/*
 * Turns replies and events into envelopes of bytes and back.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageCodec {
    Object decodeEnvelope(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message);

    ByteBuffer encodeEvent(String channel, String event, Object payload);
}
