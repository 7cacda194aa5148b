/*
 * Collects the reply to one method call, encoded with the channel's codec: a success envelope, or
 * null when the method is not implemented.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ChannelReply implements MethodResult {
    public final MessageCodec codec;
    public ByteBuffer reply;

    public ChannelReply(MessageCodec codec) {
        this.codec = codec;
    }

    @Override
    public void success(Object result) {
        reply = codec.encodeSuccessEnvelope(result);
    }

    @Override
    public void notImplemented() {
        reply = null;
    }
}
