/*
 * Runs LocationTrackingService as the system does after a "start" call, against the server
 * stand-in on a free loopback port, with fixes simulated through the LocationManager.
 */
package com.obvirio.localy.tracking;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.obvirio.localy.MainActivity;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AndroidKeyStoreStandIn;
import stubs.LocalyServer;
import unnamed.JsonMessageCodec;
import unnamed.MethodCall;

/**
 * Each test issues a real "start" call through the activity and builds the service from the intent
 * that call leaves on the application, so the service runs on the same path as on a device. The
 * worker thread's looper is drained only when a helper calls idle, so posted work waits until
 * then.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingServiceTest {
    LocalyServer server;
    Application app;
    LocationManager lm;
    SharedPreferences prefs;
    /**
     * Taken once per test; fix times and the realtime and route deadlines are offsets from it, so
     * deadlines such as t0 + 60_000 still lie ahead of the wall clock while the test runs.
     */
    long t0 = System.currentTimeMillis();
    LocationTrackingService service;
    /**
     * Source named on each simulated fix; the coarse-only test switches it to the network provider
     * after starting.
     */
    String provider = LocationManager.GPS_PROVIDER;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        // Token "tok" signs in as u1 and "rt" as u2, whose route_active is false, which the route
        // test relies on. No account has token "gone", so that token is refused.
        server = LocalyServer.start("{\"users\":[{\"token\":\"tok\",\"id\":\"u1\",\"name\":\"Ana\"},"
                + "{\"token\":\"rt\",\"id\":\"u2\",\"name\":\"Rui\",\"route_active\":false}],\"groups\":[]}", 0);
        app = RuntimeEnvironment.getApplication();
        // Fine permission is granted by default; the permission tests revoke it.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        lm = app.getSystemService(LocationManager.class);
        // The start call saves its settings here, and tests read or edit them directly.
        prefs = app.getSharedPreferences("localy_tracking", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // "start" through MainActivity, then the service it starts, run as the system would.
    void start(String token, long realtimeUntil, long routeUntil) {
        // Mirrors the arguments the app sends with "start". A deadline of 0 leaves that mode off,
        // so start(token, 0, 0) selects the plain mode.
        Map<String, Object> a = new HashMap<>();
        a.put("baseUrl", server.baseUrl());
        a.put("appVersion", "1.0");
        a.put("heartbeatSeconds", 600);
        a.put("minDistanceM", 50);
        a.put("realtimeUntilMillis", realtimeUntil);
        a.put("realtimeHeartbeatSeconds", 30);
        a.put("realtimeMinDistanceM", 5);
        a.put("routeUntilMillis", routeUntil);
        a.put("routeHeartbeatSeconds", 30);
        a.put("token", token);
        // The call is encoded with the codec and fed to the activity's channel entry point, so the
        // channel handler saves the settings and starts the service; getNextStartedService then
        // returns that start intent.
        Robolectric.buildActivity(MainActivity.class).setup().get().onMessage("localy/tracking",
                JsonMessageCodec.TYPE_ONE.encodeMethodCall(new MethodCall(a, "start")));
        run(shadowOf(app).getNextStartedService());
    }

    void run(Intent intent) {
        // The service is created before the command runs, as on a device, with flags 0 and start
        // id 1; idle then runs what the command posted to the worker thread.
        service = Robolectric.buildService(LocationTrackingService.class, intent).create().startCommand(0, 1).get();
        idle();
    }

    void idle() {
        // Runs only tasks already due; delayed tasks such as retries and mode expiry stay queued
        // for nextTaskDelay to inspect.
        shadowOf(service.workerThread.getLooper()).idle();
    }

    long nextTaskDelay() {
        // Milliseconds from now until the next delayed task on the worker looper, on the uptime
        // clock that the looper schedules by.
        return shadowOf(service.workerThread.getLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    long interval() {
        List<android.location.LocationRequest> r = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER);
        // Each start registers a new request, so the newest one is the interval in force.
        return r.get(r.size() - 1).getIntervalMillis();
    }

    String text() {
        // Reads the text of the service's notification, posted under id 4210.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4210);
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    // A fix sec seconds after t0.
    void fix(double lat, float accuracy, int sec) {
        // Wall time is t0 + sec and elapsed time is sec, so two fixes are sec seconds apart on
        // both clocks; the fix at sec 5 is uploaded with recorded_at t0 + 5000.
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(-46.6);
        l.setAccuracy(accuracy);
        l.setTime(t0 + sec * 1000L);
        l.setElapsedRealtimeNanos(sec * 1_000_000_000L);
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    @Test
    public void startRunsInForegroundAtTheModesInterval() {
        // Realtime for 60 s with no route: a 5 s request interval, a "Tempo real até" notification
        // and a status of tracking on with location enabled.
        start("tok", t0 + 60_000, 0);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(LocationTrackingService.tracking);
        assertTrue(text().startsWith("Tempo real até"));
        assertEquals(5000, interval());
        assertEquals("{\"tracking\":true,\"location_enabled\":true}", server.lastStatus("u1").toString());
        // An expiry task is pending while a timed mode is active; the plain mode at the end of
        // this test has none.
        assertTrue(service.handler.hasCallbacks(service.routeExpiryTask));
        // With a route pending too, the mode is re-evaluated when realtime ends.
        start("tok", t0 + 60_000, t0 + 600_000);
        // Realtime ends at t0 + 60 s and the route at t0 + 600 s, so the next task must come
        // within about 61 s, at the end of realtime rather than the end of the route.
        assertTrue(nextTaskDelay() <= 61_000);

        // With location services off, the service still runs in route mode at a 10 s interval and
        // reports location_enabled false.
        shadowOf(lm).setLocationEnabled(false);
        start("tok", 0, t0 + 60_000);
        assertEquals("Rota em andamento: localização mais frequente.", text());
        assertEquals(10_000, interval());
        assertEquals("{\"tracking\":true,\"location_enabled\":false}", server.lastStatus("u1").toString());

        // Both deadlines are 0, so the plain mode applies: a 60 s interval and no expiry task.
        start("tok", 0, 0);
        assertEquals("Seus grupos veem onde você está.", text());
        assertEquals(60_000, interval());
        assertFalse(service.handler.hasCallbacks(service.routeExpiryTask));
    }

    @Test
    public void stopsItselfWithoutSettingsTokenOrPermission() {
        // No "start" has happened yet, so no settings are saved and the service stops itself.
        run(new Intent(app, LocationTrackingService.class));
        assertTrue(shadowOf(service).isStoppedBySelf());

        start("tok", 0, 0);
        // commit writes synchronously, so the service built next already sees that the token is
        // gone.
        prefs.edit().remove("token").commit();
        run(new Intent(app, LocationTrackingService.class));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(LocationTrackingService.tracking);

        // With neither fine nor coarse permission, the service still reports tracking false to the
        // server before it stops.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        start("tok", 0, 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("{\"tracking\":false,\"location_enabled\":true}", server.lastStatus("u1").toString());
    }

    @Test
    public void fixesBecomeQueuedAndUploadedSamples() throws Exception {
        start("tok", t0 + 600_000, 0);
        // Queued straight into the database: "old" was recorded a day before t0, and "bad" has a
        // payload with no coordinates or time.
        queue("old", t0 - 24 * 3600_000L, "{\"client_event_id\":\"old\",\"latitude\":1,\"longitude\":1,\"recorded_at\":\"x\"}");
        queue("bad", t0 - 1000, "{\"client_event_id\":\"bad\"}");
        // The fix at 0 s has 150 m accuracy; the first sample the server receives is the 10 m fix
        // at 5 s, and three samples arrive in all.
        fix(-23.5, 150, 0);
        fix(-23.5, 10, 5);
        fix(-23.50002, 10, 10);
        fix(-23.501, 10, 15);
        fix(-23.501, 10, 50);
        List<JsonObject> samples = server.samples("u1");
        assertEquals(3, samples.size());
        JsonObject s = samples.get(0);
        assertEquals(-23.5, s.get("latitude").getAsDouble(), 0);
        assertEquals(-46.6, s.get("longitude").getAsDouble(), 0);
        assertEquals(10, s.get("accuracy_m").getAsDouble(), 0);
        assertEquals(t0 + 5000, Instant.parse(s.get("recorded_at").getAsString()).toEpochMilli());
        assertTrue(s.get("recorded_at").getAsString().endsWith("Z"));
        for (String k : new String[]{"client_event_id", "altitude_m", "speed_mps", "heading_deg", "is_mock", "battery_level"}) {
            assertTrue(k, s.has(k));
        }
        // When the uploads end, only the row with the incomplete payload is still queued, and
        // "old" is gone.
        assertEquals(Arrays.asList("bad"), service.queue.readBatch().ids);
    }

    @Test
    public void approximateLocationOnlyTracksFromTheNetworkProvider() {
        // Coarse permission only: the service keeps running, makes no GPS request, and uploads a
        // fix from the network provider.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        start("tok", t0 + 600_000, 0);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Changed after start so that the next simulated fix comes from the network provider.
        provider = LocationManager.NETWORK_PROVIDER;
        fix(-23.5, 10, 0);
        assertEquals(-23.5, server.samples("u1").get(0).get("latitude").getAsDouble(), 0);
    }

    void queue(String id, long recordedAt, String payload) {
        ContentValues v = new ContentValues();
        v.put("client_event_id", id);
        v.put("recorded_at", recordedAt);
        v.put("payload", payload);
        // Bypasses the service and writes to its "samples" table, with recorded_at in epoch
        // milliseconds and the JSON body as payload.
        service.queue.getWritableDatabase().insert("samples", null, v);
    }

    @Test
    public void refusedTokenTurnsTrackingOff() {
        // The server refuses "gone" on the first upload, so the service turns tracking off,
        // deletes the token, empties the queue and stops itself.
        start("gone", 0, 0);
        fix(-23.5, 10, 0);
        assertFalse(prefs.getBoolean("enabled", true));
        assertFalse(prefs.contains("token"));
        assertTrue(service.queue.readBatch().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(LocationTrackingService.tracking);
    }

    @Test
    public void unreachableServerKeepsSamplesAndRetries() {
        start("tok", 0, 0);
        // Stopping the server makes the upload fail, so the sample stays queued and a flush is
        // scheduled 2 to 3 s later.
        server.stop();
        fix(-23.5, 10, 0);
        assertEquals(1, service.queue.readBatch().ids.size());
        assertTrue(service.handler.hasCallbacks(service.flushTask));
        long delay = nextTaskDelay();
        assertTrue(delay >= 2000 && delay < 3000);
    }

    @Test
    public void routeEndedByServerRestartsAtDefaultInterval() {
        // Route mode at 10 s for u2. Because the server has route_active false for that user,
        // after the first upload route_until is set to 0 and the service restarts in the plain
        // mode at 60 s.
        start("rt", 0, t0 + 600_000);
        assertEquals(10_000, interval());
        fix(-23.5, 10, 0);
        assertEquals(0, prefs.getLong("route_until", -1));
        assertEquals(60_000, interval());
        assertEquals("Seus grupos veem onde você está.", text());
    }

    @Test
    public void stopActionEndsTracking() {
        start("tok", 0, 0);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // Sent to the running instance with start id 2. The STOP action removes the location
        // listener, leaves the foreground, cancels notification 4210, stops the service and clears
        // the static tracking flag.
        service.onStartCommand(new Intent("com.obvirio.localy.tracking.STOP"), 0, 2);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4210));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(LocationTrackingService.tracking);
    }
}
