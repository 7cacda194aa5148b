/*
 * Answers the "localy/widget" channel. "setGroup" saves the group that the home-screen widget shows
 * (its id, its name, and each member's color as user id to ARGB int) in the "localy_widget"
 * preferences, drops the previous group's cached response and fetch time, then asks the widget to
 * update.
 */
package unnamed;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obvirio.localy.widget.GroupWidget;

public final class WidgetMethodHandler implements MethodCallHandler {
    public final Activity activity;

    public WidgetMethodHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (!"setGroup".equals(call.method)) {
            result.notImplemented();
            return;
        }
        activity.getSharedPreferences("localy_widget", Context.MODE_PRIVATE).edit()
                .putString("group_id", (String) call.argument("groupId"))
                .putString("group_name", (String) call.argument("groupName"))
                .putString("colors", JsonUtil.toJsonValue(call.argument("colors")).toString())
                .remove("response")
                .remove("fetched_at")
                .apply();
        int[] ids = AppWidgetManager.getInstance(activity).getAppWidgetIds(new ComponentName(activity, GroupWidget.class));
        activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(activity, GroupWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        result.success(null);
    }
}
