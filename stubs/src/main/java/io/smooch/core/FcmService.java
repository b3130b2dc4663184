package io.smooch.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Map;

import io.smooch.ui.ConversationActivity;

/**
 * Stand-in for the Smooch chat SDK (io.smooch:core): shows a chat push ("message" data, or the
 * conversation's name) as a notification that opens the conversation.
 */
public final class FcmService {

    static final String CHANNEL = "smooch_chat";
    static final int NOTIFICATION_ID = 0x5300;

    public static void triggerSmoochNotification(Map<String, String> data, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_HIGH));
        }
        String text = data.get("message");
        Intent open = new Intent(context, ConversationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.containsKey("name") ? data.get("name") : "Chat")
                .setContentText(text)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
