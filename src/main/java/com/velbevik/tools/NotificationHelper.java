package com.velbevik.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.globaltravel.app.R;

/** Notification channels, builders and tap intents. */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    /** The notification manager, with the channel created (high importance when {@code important}). */
    public static NotificationManager getNotificationManager(final String channelName, final String channelId,
                                                             final boolean important, final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(channelId) == null) {
            nm.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    important ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    public static NotificationCompat.Builder createBuilder(final String channelId, final Context context) {
        final int icon = context.getApplicationInfo().icon;
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setColor(ContextCompat.getColor(context, R.color.mainColor));
    }

    public static NotificationCompat.Builder buildNotification(final String title, final String text, final String channelId,
                                                               final PendingIntent tap, final Context context) {
        return createBuilder(channelId, context)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(tap)
                .setAutoCancel(true);
    }

    /** A notification showing {@code shortText} collapsed and the whole {@code body} expanded. */
    public static NotificationCompat.Builder buildExpandedNotification(final String title, final String body, final String shortText,
                                                                       final String channelId, final PendingIntent tap, final Context context) {
        return buildNotification(title, shortText, channelId, tap, context)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
    }

    /** Activity intent for a notification tap. */
    public static PendingIntent buildPendingIntent(final Intent intent, final int requestCode, final Context context) {
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancel(final Context context, final int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
