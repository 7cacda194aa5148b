/*
 * Checks the JSON method channel at three levels: the activity's onMessage routing for
 * "localy/tracking", the codec's encoding and decoding of calls and envelopes, and the codec used
 * as a handler. Replies are decoded to text with StringCodec; a success reply is a one-element
 * JSON array, and an error reply is an array that starts with its code.
 */
package unnamed;

import static org.junit.Assert.*;

import com.obvirio.localy.MainActivity;
import com.obvirio.localy.tracking.LocationTrackingService;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    static final JsonMessageCodec CODEC = JsonMessageCodec.TYPE_ONE;

    static String text(ByteBuffer b) {
        return StringCodec.INSTANCE.decodeMessage(b);
    }

    @Test
    public void trackingChannelRepliesThroughTheActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is static, so it is reset to keep isRunning's answer independent of earlier
        // tests.
        LocationTrackingService.tracking = false;
        ByteBuffer isRunning = CODEC.encodeMethodCall(new MethodCall(null, "isRunning"));
        assertEquals("[false]", text(activity.onMessage("localy/tracking", isRunning)));
        // An unknown method and an unknown channel both produce a null reply.
        assertNull(activity.onMessage("localy/tracking", CODEC.encodeMethodCall(new MethodCall(null, "nope"))));
        assertNull(activity.onMessage("other", isRunning));

        // A start call without baseUrl throws; the exception becomes an error reply with code
        // "error", null details at index 2, and text naming NullPointerException at index 3.
        ByteBuffer noBaseUrl = CODEC.encodeMethodCall(new MethodCall(Map.of("token", "t"), "start"));
        JSONArray error = new JSONArray(text(activity.onMessage("localy/tracking", noBaseUrl)));
        assertEquals("error", error.get(0));
        assertTrue(error.isNull(2));
        assertTrue(error.getString(3).contains("NullPointerException"));
    }

    @Test
    public void codecRoundTripsCallsAndEnvelopes() throws Exception {
        // A list argument comes back as a JSONArray, so it is compared as a string.
        MethodCall call = CODEC.decodeMethodCall(CODEC.encodeMethodCall(new MethodCall(Map.of("a", Arrays.asList(1, "x")), "m")));
        assertEquals("m", call.method);
        assertEquals(new JSONArray("[1,\"x\"]").toString(), call.argument("a").toString());

        assertEquals("ok", CODEC.decodeEnvelope(CODEC.encodeSuccessEnvelope("ok")));
        assertNull(CODEC.decodeEnvelope(CODEC.encodeSuccessEnvelope(null)));
        try {
            // An event envelope decodes into a RemoteError that carries its code, message and
            // details, with the details as a JSONObject.
            CODEC.decodeEnvelope(CODEC.encodeEvent("code", "message", Map.of("k", 1)));
            fail();
        } catch (RemoteError e) {
            assertEquals("code", e.code);
            assertEquals("message", e.getMessage());
            assertEquals(1, ((JSONObject) e.details).getInt("k"));
        }
        // Invalid JSON, an object, a two-element array and trailing content after the array each
        // fail with IllegalArgumentException.
        for (String bad : new String[]{"not json", "{\"a\":1}", "[1,2]", "[1] 2"}) {
            try {
                CODEC.decodeEnvelope(StringCodec.INSTANCE.encodeMessage(bad));
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void codecAsHandlerAnswersNull() throws Exception {
        ChannelReply reply = new ChannelReply(CODEC);
        // Used as a handler, the codec answers any method with a success reply whose value is
        // null.
        CODEC.onMethodCall(new MethodCall(null, "any"), reply);
        assertEquals("[null]", text(reply.reply));
    }
}
