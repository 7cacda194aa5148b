/*
 * Stand-in for the Localy server: a small JDK HTTP server on 127.0.0.1 that speaks the API the app
 * uses. The accounts JSON names the users (bearer token, id, name, optional route_active) and the
 * groups (id, member ids). It stores the samples each user uploads and each user's last tracking
 * status, and answers a group's locations from them. An unknown bearer token gets 401 everywhere.
 * Run: java stubs.LocalyServer ACCOUNTS_FILE [PORT]; it prints its base URL.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalyServer {

    private final HttpServer server;
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<String, JsonObject> usersById = new HashMap<>();
    private final Map<String, JsonArray> groupMembers = new HashMap<>();
    /** Accepted samples per user id, by client_event_id. */
    private final Map<String, Map<String, JsonObject>> samples = new HashMap<>();
    /** The last {"tracking","location_enabled"} each user posted. */
    private final Map<String, JsonObject> statuses = new HashMap<>();

    private LocalyServer(String accountsJson, int port) throws IOException {
        JsonObject accounts = JsonParser.parseString(accountsJson).getAsJsonObject();
        for (JsonElement element : accounts.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            usersByToken.put(user.get("token").getAsString(), user);
            usersById.put(user.get("id").getAsString(), user);
        }
        for (JsonElement element : accounts.getAsJsonArray("groups")) {
            JsonObject group = element.getAsJsonObject();
            groupMembers.put(group.get("id").getAsString(), group.getAsJsonArray("members"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static LocalyServer start(String accountsJson, int port) throws IOException {
        LocalyServer localy = new LocalyServer(accountsJson, port);
        localy.server.start();
        return localy;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The samples stored for the user, in the order they were first accepted. */
    public synchronized List<JsonObject> samples(String userId) {
        return new ArrayList<>(samples.getOrDefault(userId, new LinkedHashMap<>()).values());
    }

    /** The user's last posted status, or null. */
    public synchronized JsonObject lastStatus(String userId) {
        return statuses.get(userId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth != null && auth.startsWith("Bearer ")
                ? usersByToken.get(auth.substring("Bearer ".length())) : null;
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String[] parts = route.split("/");
        if (user == null) {
            reply(exchange, 401, null);
        } else if (route.equals("POST /locations/batch")) {
            reply(exchange, 200, acceptBatch(user, readBody(exchange)));
        } else if (route.equals("POST /tracking/status")) {
            JsonObject body = readBody(exchange);
            JsonObject status = new JsonObject();
            status.addProperty("tracking", body.get("tracking").getAsBoolean());
            status.addProperty("location_enabled", body.get("location_enabled").getAsBoolean());
            statuses.put(user.get("id").getAsString(), status);
            reply(exchange, 204, null);
        } else if (route.matches("GET /groups/[^/]+/locations") && groupMembers.containsKey(parts[2])) {
            reply(exchange, 200, groupLocations(groupMembers.get(parts[2])));
        } else {
            reply(exchange, 404, null);
        }
    }

    private JsonObject acceptBatch(JsonObject user, JsonObject body) {
        Map<String, JsonObject> stored = samples.computeIfAbsent(user.get("id").getAsString(),
                id -> new LinkedHashMap<>());
        JsonArray acceptedIds = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("locations")) {
            JsonObject sample = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            if (present(sample, "client_event_id") && present(sample, "latitude")
                    && present(sample, "longitude") && present(sample, "recorded_at")) {
                stored.put(sample.get("client_event_id").getAsString(), sample);
                acceptedIds.add(sample.get("client_event_id"));
            }
        }
        JsonObject result = new JsonObject();
        result.add("accepted_ids", acceptedIds);
        if (user.has("route_active")) {
            result.add("route_active", user.get("route_active"));
        }
        return result;
    }

    private JsonObject groupLocations(JsonArray members) {
        JsonArray data = new JsonArray();
        for (JsonElement memberId : members) {
            String id = memberId.getAsString();
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.add("name", usersById.get(id).get("name"));
            JsonObject newest = null;
            for (JsonObject sample : samples.getOrDefault(id, new LinkedHashMap<>()).values()) {
                if (newest == null || recordedAt(sample).isAfter(recordedAt(newest))) {
                    newest = sample;
                }
            }
            JsonObject status = statuses.get(id);
            String state = status != null && !status.get("tracking").getAsBoolean() ? "paused"
                    : newest == null ? "never"
                    : status != null && !status.get("location_enabled").getAsBoolean() ? "unavailable"
                    : "active";
            JsonObject location = null;
            if (newest != null) {
                location = new JsonObject();
                for (String key : new String[]{"latitude", "longitude", "accuracy_m", "recorded_at"}) {
                    location.add(key, newest.get(key));
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("user", user);
            entry.addProperty("status", state);
            entry.add("location", location);
            entry.addProperty("stale_after_seconds", 900);
            data.add(entry);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("server_time", Instant.now().toString());
        meta.addProperty("expired_after_seconds", 86400);
        JsonObject result = new JsonObject();
        result.add("meta", meta);
        result.add("data", data);
        return result;
    }

    private static boolean present(JsonObject sample, String key) {
        return sample.has(key) && !sample.get(key).isJsonNull();
    }

    private static Instant recordedAt(JsonObject sample) {
        return Instant.parse(sample.get("recorded_at").getAsString());
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void reply(HttpExchange exchange, int code, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        String accounts = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        LocalyServer localy = start(accounts, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println(localy.baseUrl());
    }
}
