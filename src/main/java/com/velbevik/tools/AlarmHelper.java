package com.velbevik.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Cancels alarms set with broadcast intents. */
public final class AlarmHelper {

    private AlarmHelper() {
    }

    /** Cancels the alarm of a broadcast intent (request code 0) and its PendingIntent, when set. */
    public static void cancel(final Intent intent, final Context context) {
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
    }
}
