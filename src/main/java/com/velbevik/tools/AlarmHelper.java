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
        cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE), context);
    }

    /** Cancels the alarm of a broadcast intent set with this request code and FLAG_UPDATE_CURRENT, when set. */
    public static void cancel(final Intent intent, final int requestCode, final Context context) {
        cancel(PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE), context);
    }

    private static void cancel(final PendingIntent pi, final Context context) {
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
    }
}
