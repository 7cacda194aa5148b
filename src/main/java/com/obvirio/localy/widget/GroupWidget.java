/*
 * The home-screen widget that shows a group's members and their last locations. On each update it
 * fetches the group's locations off the main thread, keeping the cached answer when the server
 * cannot be reached, then redraws from the cache.
 */
package com.obvirio.localy.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.obvirio.localy.R;

import java.io.IOException;

import unnamed.JsonMessageCodec;

public final class GroupWidget extends AppWidgetProvider {
    public static final int[] ROW_IDS = {R.id.row_0, R.id.row_1, R.id.row_2, R.id.row_3, R.id.row_4, R.id.row_5};
    public static final int[] ROW_NAME_IDS = {R.id.row_0_name, R.id.row_1_name, R.id.row_2_name, R.id.row_3_name, R.id.row_4_name, R.id.row_5_name};
    public static final int[] ROW_STATUS_IDS = {R.id.row_0_status, R.id.row_1_status, R.id.row_2_status, R.id.row_3_status, R.id.row_4_status, R.id.row_5_status};
    public static final int[] ROW_COLOR_IDS = {R.id.row_0_color, R.id.row_1_color, R.id.row_2_color, R.id.row_3_color, R.id.row_4_color, R.id.row_5_color};

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                JsonMessageCodec.fetchGroupLocations(context);
            } catch (IOException e) {
                // The server could not be reached: the cached answer stays.
            }
            try {
                JsonMessageCodec.updateWidget(context);
            } finally {
                pending.finish();
            }
        }).start();
    }
}
