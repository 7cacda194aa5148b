/*
 * Answers method-channel calls that control background location tracking and the related system
 * settings. "start" saves the tracking configuration and an encrypted token into the private
 * "localy_tracking" preferences, then starts the tracking service. "stop" clears the enabled flag
 * and the token, then stops the service. The other calls report on tracking, notification or
 * battery state, or open the matching system settings screen. Every handled call replies through
 * the result exactly once, and unknown method names get notImplemented.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.obvirio.localy.MainActivity;
import com.obvirio.localy.tracking.LocationTrackingService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class TrackingMethodHandler implements MethodCallHandler {

    public final Activity activity;

    /**
     * Both constructors only keep the activity, which is then used for preferences, services and
     * launching settings screens.
     */
    public TrackingMethodHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Dispatches on call.method. A missing required argument, or a keystore or cipher failure, is
     * thrown to the caller instead of being sent back as an error reply.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        switch (call.method) {
            case "start": {
                String baseUrl = (String) call.argument("baseUrl");
                // baseUrl and token are mandatory: requireNonNull on a missing one throws
                // NullPointerException before anything is saved.
                Objects.requireNonNull(baseUrl);
                String appVersion = (String) call.argument("appVersion");
                // The four plain interval and distance arguments are unboxed directly, so each
                // must be present. The two until-timestamps below default to 0 when they are
                // absent.
                int heartbeatSeconds = ((Number) call.argument("heartbeatSeconds")).intValue();
                int minDistanceM = ((Number) call.argument("minDistanceM")).intValue();
                Number realtimeUntilArg = (Number) call.argument("realtimeUntilMillis");
                long realtimeUntil = realtimeUntilArg != null ? realtimeUntilArg.longValue() : 0L;
                int realtimeHeartbeatSeconds = ((Number) call.argument("realtimeHeartbeatSeconds")).intValue();
                int realtimeMinDistanceM = ((Number) call.argument("realtimeMinDistanceM")).intValue();
                Number routeUntilArg = (Number) call.argument("routeUntilMillis");
                long routeUntil = routeUntilArg != null ? routeUntilArg.longValue() : 0L;
                // Route settings are optional and fall back to 15 and 10. For example, a call that
                // sends only routeUntilMillis stores 15 and 10 for these two keys.
                Integer routeHeartbeatArg = (Integer) call.argument("routeHeartbeatSeconds");
                int routeHeartbeatSeconds = routeHeartbeatArg != null ? routeHeartbeatArg : 15;
                Integer routeMinDistanceArg = (Integer) call.argument("routeMinDistanceM");
                int routeMinDistanceM = routeMinDistanceArg != null ? routeMinDistanceArg : 10;
                String token = (String) call.argument("token");
                Objects.requireNonNull(token);
                SharedPreferences preferences = this.activity.getSharedPreferences("localy_tracking", Context.MODE_PRIVATE);
                // Every setting is staged on one editor, but nothing is applied until the token
                // has been encrypted below. If key or cipher setup throws, none of the new values
                // are written.
                SharedPreferences.Editor editor = preferences.edit().putBoolean("enabled", true).putString("base_url", baseUrl).putString("app_version", appVersion != null ? appVersion : "").putInt("heartbeat_seconds", heartbeatSeconds).putInt("min_distance_m", minDistanceM).putLong("realtime_until", realtimeUntil).putInt("realtime_heartbeat_seconds", realtimeHeartbeatSeconds).putInt("realtime_min_distance_m", realtimeMinDistanceM).putLong("route_until", routeUntil).putInt("route_heartbeat_seconds", routeHeartbeatSeconds).putInt("route_min_distance_m", routeMinDistanceM);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // The AES key lives in the Android keystore under a fixed alias and is generated
                // only on first use. Its purposes are encrypt and decrypt, and it uses GCM
                // with no padding to match the cipher above. Later starts reuse the same key.
                Key key = keyStore.getKey("localy_tracking_token", null);
                SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
                if (secretKey == null) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                    keyGenerator.init(new KeyGenParameterSpec.Builder("localy_tracking_token", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                    secretKey = keyGenerator.generateKey();
                }
                // No IV is passed, so the cipher generates a fresh one,
                // which has to be stored next to the ciphertext.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                byte[] encrypted = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
                // The token is stored as Base64(IV) + ":" + Base64(ciphertext plus GCM tag), each
                // encoded without line breaks. This single apply() commits every staged
                // value together.
                editor.putString("token", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply();
                // apply() has already updated the in-memory preferences, so anything the service
                // reads from them sees the new configuration.
                NotificationHelper.startService(this.activity);
                ((ChannelReply) result).success(null);
                return;
            }
            case "stop": {
                SharedPreferences preferences = this.activity.getSharedPreferences("localy_tracking", Context.MODE_PRIVATE);
                // Only the flag and the token change here; the other settings and the keystore key
                // remain.
                preferences.edit().putBoolean("enabled", false).remove("token").apply();
                this.activity.stopService(new Intent(this.activity, LocationTrackingService.class));
                ((ChannelReply) result).success(null);
                return;
            }
            case "isRunning": {
                // The reply is the static LocationTrackingService.tracking flag, so it reflects
                // state in this process.
                ((ChannelReply) result).success(LocationTrackingService.tracking);
                return;
            }
            case "openNotificationSettings": {
                // The channel is created before its settings page opens, so the channel id passed
                // below exists.
                NotificationHelper.createChannel(this.activity);
                // API 26 and later open the notification channel's own settings page; older
                // versions fall back to the app details screen.
                Intent settingsIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", this.activity.getPackageName()).putExtra("android.provider.extra.CHANNEL_ID", NotificationHelper.channelId(this.activity)) : new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.activity.getPackageName()));
                this.activity.startActivity(settingsIntent);
                ((ChannelReply) result).success(null);
                return;
            }
            case "isNotificationHidden": {
                ((ChannelReply) result).success(NotificationHelper.isHidden(this.activity));
                return;
            }
            case "isIgnoringBatteryOptimizations": {
                // The reply says whether this package is
                // exempt from battery optimizations.
                PowerManager powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
                ((ChannelReply) result).success(powerManager.isIgnoringBatteryOptimizations(this.activity.getPackageName()));
                return;
            }
            case "openBatteryOptimizationSettings": {
                // The reply only confirms that the screen was launched, not what the user chose
                // there.
                this.activity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                ((ChannelReply) result).success(null);
                return;
            }
            default: {
                ((ChannelReply) result).notImplemented();
                return;
            }
        }
    }

    public TrackingMethodHandler(Activity activity) {
        this.activity = activity;
    }
}
