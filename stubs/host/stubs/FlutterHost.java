/*
 * Stand-in for the Flutter engine that hosts the app: it creates MainActivity under Robolectric,
 * sends one method call over a channel as the Dart side would, and prints the decoded reply.
 * Run by README's start command; the channel and the call come from the system properties
 * localy.channel and localy.call.
 */
package stubs;

import com.obvirio.localy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StringCodec;

@RunWith(RobolectricTestRunner.class)
public class FlutterHost {
    @Test
    public void run() {
        AndroidKeyStoreStandIn.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String channel = System.getProperty("localy.channel", "localy/tracking");
        String call = System.getProperty("localy.call", "{\"method\":\"isRunning\"}");
        System.out.println("call on " + channel + ": " + call);
        System.out.println("reply: " + StringCodec.INSTANCE.decodeMessage(activity.onMessage(channel, StringCodec.INSTANCE.encodeMessage(call))));
    }
}
