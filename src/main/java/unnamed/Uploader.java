/*
 * Talks to the Localy server for the tracking service: uploads batches of queued samples and posts
 * the tracking status, with the bearer token and the app's version and platform headers that the
 * widget's fetch sends too.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Uploader {

    public final String baseUrl;
    public final String token;
    public final String appVersion;
    /**
     * Kept as the caller passes it (1); nothing reads it.
     */
    public final int option;

    public Uploader(String baseUrl, String token, String appVersion, int option) {
        this.baseUrl = baseUrl;
        this.token = token;
        this.appVersion = appVersion;
        this.option = option;
    }

    /**
     * Sends the batch as {"locations":[...]}. Returns the ids the server accepted and its route
     * flag (null when the reply leaves it out).
     */
    public Pair upload(SampleBatch batch) throws IOException, TransientException {
        String reply = post("/locations/batch", "{\"locations\":[" + String.join(",", batch.payloads) + "]}");
        try {
            JSONObject root = new JSONObject(reply);
            ArrayList<String> acceptedIds = new ArrayList<>();
            JSONArray accepted = root.optJSONArray("accepted_ids");
            for (int i = 0; accepted != null && i < accepted.length(); i++) {
                acceptedIds.add(accepted.getString(i));
            }
            Boolean routeActive = root.isNull("route_active") ? null : root.getBoolean("route_active");
            return new Pair(acceptedIds, routeActive);
        } catch (JSONException e) {
            throw new IOException("Bad upload reply", e);
        }
    }

    public void postStatus(boolean tracking, boolean locationEnabled) throws IOException, TransientException {
        post("/tracking/status", "{\"tracking\":" + tracking + ",\"location_enabled\":" + locationEnabled + "}");
    }

    /**
     * POSTs the JSON body and returns the reply's text. 401 and 403 throw TransientException; any
     * other status outside 200..299 throws IOException.
     */
    private String post(String path, String body) throws IOException, TransientException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                StringUtil.trimTrailing(baseUrl, '/') + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("X-App-Version", appVersion);
            connection.setRequestProperty("X-Platform", "android");
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code == 401 || code == 403) {
                throw new TransientException("Credentials rejected: HTTP " + code);
            }
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + path);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonUtil.readAll(reader);
            }
        } finally {
            connection.disconnect();
        }
    }
}
