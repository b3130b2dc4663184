package com.velbevik.api;

import android.content.Context;
import android.content.Intent;

import com.globaltravel.app.R;
import com.velbevik.dao.model.notification.NotificationRecord;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.travel.GuideVoyageActivity;

/**
 * Shows a stored voyage notification record: its message on ALERT_SCHEDULER_1, under the id
 * derived from its sku; the tap opens the voyage screen with the message and payload (fbMode
 * 11251125).
 */
public final class GeofenceNotifier {

    public static void show(NotificationRecord record, Context context) {
        String title = context.getString(R.string.app_icone_name);
        String message = AppSettings.getInstance(context).getPlainValue(record.message);
        if (StringUtils2.isBlank(message)) {
            return;
        }
        int id = StringUtils2.toNotificationId(record.sku);
        Intent intent = new Intent(context, GuideVoyageActivity.class);
        intent.putExtra("fbMode", 11251125);
        intent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", id);
        intent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
        intent.putExtra("BRODCAST_INFO_NOTIFICATION_RD", record.payload);
        intent.putExtra("body_key", message);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getNotificationManager(context.getString(R.string.Alert), "ALERT_SCHEDULER_1", true, context)
                .notify(id, NotificationHelper.buildNotification(title, message, "ALERT_SCHEDULER_1",
                        NotificationHelper.buildPendingIntent(intent, id, context), context).build());
    }
}
