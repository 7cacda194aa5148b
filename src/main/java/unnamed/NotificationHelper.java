/*
 * The tracking notification's channel, and the start of the tracking service in the foreground.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvirio.localy.tracking.LocationTrackingService;

public final class NotificationHelper {
    /**
     * The context is not read, and the fixed id ties createChannel and isHidden to the same
     * channel.
     */
    public static String channelId(Context context) {
        return "localy_tracking";
    }

    public static void createChannel(Context context) {
        // Channels exist only from Android 8 (API 26), and earlier versions have none to create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound, and creating a channel that
            // already exists leaves the user's importance choice unchanged.
            NotificationChannel channel = new NotificationChannel(channelId(context), "Compartilhamento de localização", NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * True when the app's notifications are off, or the tracking channel's importance is none.
     */
    public static boolean isHidden(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (!manager.areNotificationsEnabled()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel(channelId(context));
            // A channel not yet created counts as shown.
            return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
        }
        // Before Android 8, only the app-wide switch decides.
        return false;
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, LocationTrackingService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started this way must call startForeground soon after, or the system ends
            // the app.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
