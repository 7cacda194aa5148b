/*
 * Drives the home-screen widget bound as id 7 through the activity's channels and through update
 * broadcasts, against a local server where u1 and u2 make up group g1. pickGroup starts tracking
 * as Ana, uploads a sample for her and then calls "setGroup". The helpers poll the drawn widget
 * views until the expected title appears, because drawing may complete after the call returns. The
 * tests cover the prompt shown with no group, the cached response that survives a server failure,
 * and the cleared state after a group change and after tracking stops.
 */
package com.obvirio.localy.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvirio.localy.MainActivity;
import com.obvirio.localy.R;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.AndroidKeyStoreStandIn;
import stubs.LocalyServer;
import unnamed.JsonMessageCodec;
import unnamed.MethodCall;
import unnamed.SampleBatch;
import unnamed.TrackingControlTest;
import unnamed.Uploader;

@RunWith(RobolectricTestRunner.class)
public class GroupWidgetTest {
    LocalyServer server;
    Application app;
    MainActivity activity;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        // Only Ana gets a sample, uploaded in pickGroup, so Bia's row shows that she has no
        // location.
        server = LocalyServer.start("{\"users\":[{\"token\":\"tok-ana\",\"id\":\"u1\",\"name\":\"Ana\"},"
                + "{\"token\":\"tok-bia\",\"id\":\"u2\",\"name\":\"Bia\"}],\"groups\":[{\"id\":\"g1\",\"members\":[\"u1\",\"u2\"]}]}", 0);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Binds id 7 to GroupWidget, so update broadcasts reach the widget and getViewFor returns
        // what it drew.
        widgets.bindAppWidgetId(7, new ComponentName(app, GroupWidget.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void call(String channel, String method, Map<String, Object> args) {
        activity.onMessage(channel, JsonMessageCodec.TYPE_ONE.encodeMethodCall(new MethodCall(args, method)));
    }

    String text(int id) throws Exception {
        // Up to 200 tries 50 ms apart, about 10 s; each try first runs pending main-thread work,
        // then reads the view once it exists.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = widgets.getViewFor(7);
            if (view != null) {
                return ((TextView) view.findViewById(id)).getText().toString();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("widget never drawn");
    }

    String update(String expectedTitle) throws Exception {
        // The same broadcast WidgetMethodHandler sends, but aimed only at widget id 7.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, GroupWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        return awaitTitle(expectedTitle);
    }

    String awaitTitle(String expected) throws Exception {
        // Polls until the title matches or the tries run out; the assertEquals after the loop then
        // reports the last title seen.
        for (int i = 0; i < 200 && !expected.equals(text(R.id.title)); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, text(R.id.title));
        return text(R.id.subtitle);
    }

    boolean rowShown(int row) {
        // A row is visible only for a member; rows past the member count stay hidden.
        return widgets.getViewFor(7).findViewById(GroupWidget.ROW_IDS[row]).getVisibility() == View.VISIBLE;
    }

    void pickGroup(String id) throws Exception {
        Map<String, Object> start = TrackingControlTest.startArgs();
        // The trailing slash on the base URL must still work for the widget's fetch.
        start.put("baseUrl", server.baseUrl() + "/");
        start.put("token", "tok-ana");
        call("localy/tracking", "start", start);
        // Ana's sample is recorded 300 s before now, which the widget shows as "há 5 min".
        new Uploader(server.baseUrl(), "tok-ana", "1.0", 1).upload(new SampleBatch(List.of("e1"), List.of(
                "{\"client_event_id\":\"e1\",\"latitude\":1,\"longitude\":2,\"recorded_at\":\""
                + Instant.now().minusSeconds(300) + "\"}")));
        // Only u1 gets a color here, so Bia's row shows the default color that the test checks.
        call("localy/widget", "setGroup", Map.of("groupId", id, "groupName", "Família", "colors", Map.of("u1", 0xFF2196F3)));
    }

    @Test
    public void withoutGroupShowsThePrompt() throws Exception {
        // With no group chosen, the title is "Localy", the subtitle asks the user to pick a group,
        // all six rows are hidden and fetchGroupLocations returns null.
        assertEquals("Abra o Localy e escolha um grupo no mapa.", update("Localy"));
        for (int row = 0; row < 6; row++) {
            assertFalse(rowShown(row));
        }
        assertNull(JsonMessageCodec.fetchGroupLocations(app));
    }

    @Test
    public void showsTheGroupFetchedWithTheTokenAndKeepsItWhenTheServerFails() throws Exception {
        pickGroup("g1");
        String subtitle = awaitTitle("Família");
        assertTrue(subtitle, subtitle.startsWith("Lido às ") && subtitle.endsWith(" · toque para abrir"));
        SharedPreferences cache = app.getSharedPreferences("localy_widget", Context.MODE_PRIVATE);
        String body = cache.getString("response", null);
        assertTrue(body.contains("\"u2\""));
        assertTrue(cache.getLong("fetched_at", 0) > 0);
        assertEquals("Ana", text(GroupWidget.ROW_NAME_IDS[0]));
        assertEquals("há 5 min", text(GroupWidget.ROW_STATUS_IDS[0]));
        assertEquals(0xFF2196F3, ((TextView) widgets.getViewFor(7).findViewById(GroupWidget.ROW_COLOR_IDS[0])).getCurrentTextColor());
        assertEquals("Bia", text(GroupWidget.ROW_NAME_IDS[1]));
        assertEquals("Sem localização", text(GroupWidget.ROW_STATUS_IDS[1]));
        assertEquals(-6381922, ((TextView) widgets.getViewFor(7).findViewById(GroupWidget.ROW_COLOR_IDS[1])).getCurrentTextColor());
        assertTrue(rowShown(1));
        assertFalse(rowShown(2));

        widgets.getViewFor(7).findViewById(R.id.widget_root).performClick();
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

        // An unknown group id makes fetchGroupLocations return null. Then, with the server down,
        // an update keeps the cached response and the rows drawn from it.
        cache.edit().putString("group_id", "unknown").commit();
        assertNull(JsonMessageCodec.fetchGroupLocations(app));
        server.stop();
        update("Família");
        assertEquals(body, cache.getString("response", null));
        assertEquals("Ana", text(GroupWidget.ROW_NAME_IDS[0]));

        // setGroup removes the cached response and fetch time; with the server still down, the
        // widget falls back to the "Localy" title with no rows.
        call("localy/widget", "setGroup", Map.of("groupId", "g2", "groupName", "Trabalho", "colors", Map.of()));
        awaitTitle("Localy");
        assertFalse(rowShown(0));

        // After tracking stops, fetchGroupLocations returns null.
        call("localy/tracking", "stop", null);
        assertNull(JsonMessageCodec.fetchGroupLocations(app));
    }
}
