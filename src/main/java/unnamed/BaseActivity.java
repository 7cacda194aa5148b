/*
 * The app's start: the Flutter engine draws the screens and hands each message that the Dart side
 * sends on a method channel to onMessage, which runs the channel's handler and returns the encoded
 * reply.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
    public final JsonMessageCodec codec = JsonMessageCodec.TYPE_ONE;
    public final Map<String, MethodCallHandler> handlers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlers.put("localy/tracking", new TrackingMethodHandler(this));
        handlers.put("localy/widget", new WidgetMethodHandler(this));
    }

    /**
     * Decodes the call, runs the channel's handler and returns its encoded reply: a success
     * envelope, null for an unknown method or channel, or an error envelope when the handler throws.
     */
    public ByteBuffer onMessage(String channel, ByteBuffer message) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return null;
        }
        ChannelReply reply = new ChannelReply(codec);
        try {
            handler.onMethodCall(codec.decodeMethodCall(message), reply);
        } catch (Exception e) {
            return codec.encodeErrorEnvelope(e.getMessage(), Log.getStackTraceString(e));
        }
        return reply.reply;
    }
}
