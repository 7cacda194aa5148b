/*
 * Drives the app's "localy/tracking" method channel through MainActivity under Robolectric and
 * checks what each call leaves behind: the tracking preferences and stored token, the
 * LocationTrackingService intents started or stopped, the settings screens opened, and whether
 * BootReceiver restarts the service. Every call goes through call(), which encodes a MethodCall
 * with ChannelTest.CODEC and decodes the reply with StringCodec, so replies are compared as text.
 * Robolectric gives each test a fresh application, while the static tracking flag is reset by
 * hand.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.obvirio.localy.MainActivity;
import com.obvirio.localy.tracking.BootReceiver;
import com.obvirio.localy.tracking.LocationTrackingService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class TrackingControlTest {
    MainActivity activity;
    Application app;
    ShadowApplication shadowApp;

    @Before
    public void setUp() {
        // Installed before the activity is built, so any keystore use during setup already finds
        // the "AndroidKeyStore" provider.
        AndroidKeyStoreStandIn.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /**
     * Every value differs, so each one can be traced to its own TrackingSettings field: 600 and 50
     * to the idle pair, 5 and 3 to the realtime pair, 111 and 222 to the two deadlines.
     */
    public static Map<String, Object> startArgs() {
        Map<String, Object> a = new HashMap<>();
        a.put("baseUrl", "http://127.0.0.1:9/");
        a.put("appVersion", "1.2.3");
        a.put("heartbeatSeconds", 600);
        a.put("minDistanceM", 50);
        a.put("realtimeUntilMillis", 111L);
        a.put("realtimeHeartbeatSeconds", 5);
        a.put("realtimeMinDistanceM", 3);
        a.put("routeUntilMillis", 222L);
        a.put("token", "secret-token");
        return a;
    }

    /**
     * Sends the call as bytes, as the Dart side would, and returns the reply as text: a success
     * reads as a one-element list such as "[null]" or "[true]", and an error as a list that starts
     * with "error".
     */
    String call(String method, Object args) {
        return StringCodec.INSTANCE.decodeMessage(activity.onMessage("localy/tracking",
                ChannelTest.CODEC.encodeMethodCall(new MethodCall(args, method))));
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("localy_tracking", Context.MODE_PRIVATE);
    }

    @Test
    public void startSavesSettingsAndEncryptedTokenThenStartsTheService() {
        assertEquals("[null]", call("start", startArgs()));
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("enabled", false));
        // The route values are not among the start arguments, so 15 and 10 are defaults that start
        // writes on its own.
        assertEquals(15, p.getInt("route_heartbeat_seconds", 0));
        assertEquals(10, p.getInt("route_min_distance_m", 0));
        // The stored token must not hold the plain text and must split into exactly two
        // colon-separated parts, yet loadToken still returns "secret-token", so it is turned back
        // into the original on read.
        assertFalse(p.getString("token", "").contains("secret"));
        assertEquals(2, p.getString("token", "").split(":").length);
        assertEquals("secret-token", SettingsStore.loadToken(app));
        TrackingSettings s = SettingsStore.loadSettings(app);
        assertEquals("http://127.0.0.1:9/", s.baseUrl);
        assertEquals("1.2.3", s.appVersion);
        assertEquals(600, s.idleIntervalSec);
        assertEquals(50, s.idleDistanceM);
        assertEquals(111L, s.realtimeUntil);
        assertEquals(5, s.realtimeIntervalSec);
        assertEquals(3, s.realtimeDistanceM);
        assertEquals(222L, s.routeUntil);
        // getNextStartedService removes the intent it returns, so each started service can be
        // checked only once.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(new ComponentName(app, LocationTrackingService.class), started.getComponent());

        Map<String, Object> noToken = startArgs();
        noToken.remove("token");
        // Preferences are cleared first, so the checks below see only what the failing call
        // writes: with no token, start must report an error and save neither settings nor the
        // enabled flag.
        prefs().edit().clear().commit();
        assertTrue(call("start", noToken).startsWith("[\"error\""));
        assertTrue(prefs().getAll().isEmpty());
        assertNull(SettingsStore.loadSettings(app));
    }

    @Test
    public void stopKeepsSettingsButDropsTokenAndService() {
        call("start", startArgs());
        // stop clears the enabled flag and the token but keeps the saved settings, so loadSettings
        // still gives 600.
        assertEquals("[null]", call("stop", null));
        assertFalse(prefs().getBoolean("enabled", true));
        assertNull(SettingsStore.loadToken(app));
        assertEquals(600, SettingsStore.loadSettings(app).idleIntervalSec);
        assertEquals(LocationTrackingService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void statusAndSettingsScreens() {
        LocationTrackingService.tracking = true;
        assertEquals("[true]", call("isRunning", null));
        // The flag is static and outlives this test, so it is set back to false.
        LocationTrackingService.tracking = false;

        assertEquals("[null]", call("openNotificationSettings", null));
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", screen.getAction());
        assertEquals(app.getPackageName(), screen.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(NotificationHelper.channelId(app), screen.getStringExtra("android.provider.extra.CHANNEL_ID"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The channel already exists at this point, so a visible channel with notifications on
        // must read as not hidden.
        assertNotNull(nm.getNotificationChannel(NotificationHelper.channelId(app)));
        assertEquals("[false]", call("isNotificationHidden", null));
        // Recreating the channel with IMPORTANCE_NONE must count as hidden, and so must deleting
        // it and then turning off notifications for the whole app.
        nm.createNotificationChannel(new NotificationChannel(NotificationHelper.channelId(app), "x", NotificationManager.IMPORTANCE_NONE));
        assertEquals("[true]", call("isNotificationHidden", null));
        nm.deleteNotificationChannel(NotificationHelper.channelId(app));
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals("[true]", call("isNotificationHidden", null));

        assertEquals("[false]", call("isIgnoringBatteryOptimizations", null));
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals("[true]", call("isIgnoringBatteryOptimizations", null));
        call("openBatteryOptimizationSettings", null);
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // An unknown method gets no reply bytes at all, not an encoded error.
        assertNull(activity.onMessage("localy/tracking", ChannelTest.CODEC.encodeMethodCall(new MethodCall(null, "unknown"))));
    }

    boolean bootStarts(String action) {
        // Drains every earlier started-service intent, so the result shows only whether this
        // broadcast started one.
        while (shadowApp.getNextStartedService() != null) {
        }
        new BootReceiver().onReceive(app, new Intent(action));
        return shadowApp.getNextStartedService() != null;
    }

    @Test
    public void bootRestartsOnlyWithTrackingTokenAndPermissions() {
        // Conditions are added one at a time: no settings, then settings but no location
        // permission, then fine location only, then background location too; only the last of
        // these restarts.
        assertFalse(bootStarts(Intent.ACTION_BOOT_COMPLETED));
        call("start", startArgs());
        assertFalse(bootStarts(Intent.ACTION_BOOT_COMPLETED));
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(bootStarts(Intent.ACTION_BOOT_COMPLETED));
        shadowApp.grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertTrue(bootStarts(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(bootStarts(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Only BOOT_COMPLETED and MY_PACKAGE_REPLACED restart the service; any other action, such
        // as SCREEN_ON, does not.
        assertFalse(bootStarts(Intent.ACTION_SCREEN_ON));
        // "bad:token" has the two-part shape but cannot be read back as a token, and that alone is
        // enough to block the restart.
        prefs().edit().putString("token", "bad:token").commit();
        assertFalse(bootStarts(Intent.ACTION_BOOT_COMPLETED));
        // A fresh start restores a valid token, so the restart that follows is blocked by the
        // cleared enabled flag alone.
        call("start", startArgs());
        prefs().edit().putBoolean("enabled", false).commit();
        assertFalse(bootStarts(Intent.ACTION_BOOT_COMPLETED));
    }
}
