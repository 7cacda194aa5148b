/*
 * The "notification_data" Intent carried in a payload.
 */
package unnamed;

import android.content.Intent;

public final class AndroidNotificationData {
    public final Intent intent;

    public AndroidNotificationData(Intent intent) {
        this.intent = intent;
    }
}
