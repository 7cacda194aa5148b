/*
 * Turns method calls into bytes and back.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MethodCodec {
    MethodCall decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeMethodCall(MethodCall methodCall);
}
