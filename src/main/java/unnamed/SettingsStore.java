/*
 * Reads back what "start" saved in the "localy_tracking" preferences: the settings, and the token,
 * decrypted with the AES key that the Android keystore holds for it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public final class SettingsStore {
    /**
     * Null when no base URL was ever saved.
     */
    public static TrackingSettings loadSettings(Context context) {
        SharedPreferences p = context.getSharedPreferences("localy_tracking", Context.MODE_PRIVATE);
        String baseUrl = p.getString("base_url", null);
        if (baseUrl == null) {
            return null;
        }
        TrackingSettings s = new TrackingSettings();
        s.enabled = p.getBoolean("enabled", false);
        s.baseUrl = baseUrl;
        s.appVersion = p.getString("app_version", "");
        s.idleIntervalSec = p.getInt("heartbeat_seconds", 0);
        s.idleDistanceM = p.getInt("min_distance_m", 0);
        s.realtimeUntil = p.getLong("realtime_until", 0L);
        s.realtimeIntervalSec = p.getInt("realtime_heartbeat_seconds", 0);
        s.realtimeDistanceM = p.getInt("realtime_min_distance_m", 0);
        s.routeUntil = p.getLong("route_until", 0L);
        s.routeIntervalSec = p.getInt("route_heartbeat_seconds", 0);
        s.routeDistanceM = p.getInt("route_min_distance_m", 0);
        return s;
    }

    /**
     * The token is stored as Base64(IV) + ":" + Base64(ciphertext); null when absent or when it
     * does not decrypt.
     */
    public static String loadToken(Context context) {
        String stored = context.getSharedPreferences("localy_tracking", Context.MODE_PRIVATE).getString("token", null);
        if (stored == null) {
            return null;
        }
        try {
            String[] parts = stored.split(":");
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key key = keyStore.getKey("localy_tracking_token", null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
