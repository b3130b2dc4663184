package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.services.EventVisitReceiver;
import com.velbevik.services.NotificationReceiver;
import com.velbevik.services.UserReviewReceiver;
import com.velbevik.tools.ErrorLogger;

import java.util.TimeZone;

/**
 * Schedules the voyage alarms off the main thread. start(action): 10 visit alarms, 12 flight
 * checks, 11 the daily review alarm, each for the main voyage, and 1212 (after boot) all of them
 * plus the scheduled notifications of every voyage. schedule(voyageId): that voyage's scheduled
 * notifications.
 */
public class EventIntentService extends JobIntentService {

    public static void start(Context context, int action) {
        enqueue(context, new Intent(context, EventIntentService.class).putExtra("action", action));
    }

    public static void schedule(Context context, int voyageId) {
        enqueue(context, new Intent(context, EventIntentService.class).putExtra("action", 1).putExtra("VOYAGE_ID", voyageId));
    }

    private static void enqueue(Context context, Intent intent) {
        try {
            enqueueWork(context, EventIntentService.class, 2862675, intent);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Seconds from now until a date given as local wall-clock time (millis read as UTC).
     */
    public static long secondsUntil(long localDate) {
        long now = System.currentTimeMillis();
        return (localDate - (now + TimeZone.getDefault().getOffset(now))) / 1000L;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final Context context = getApplicationContext();
        try {
            final DatabaseHelper db = DatabaseHelper.getInstance(context);
            final int action = intent.getIntExtra("action", -1);
            final int mainVoyageId = VoyageQueries.getMainVoyageId(db);
            if (action == 1) {
                NotificationReceiver.processVoyageNotifications(intent.getIntExtra("VOYAGE_ID", -1), db);
                return;
            }
            if (action == 1212) {
                for (int voyageId : VoyageQueries.getScheduledVoyageIds(db)) {
                    NotificationReceiver.processVoyageNotifications(voyageId, db);
                }
            }
            if (mainVoyageId <= 0) {
                return;
            }
            if (action == 10 || action == 1212) {
                EventVisitReceiver.update(mainVoyageId, context);
            }
            if (action == 12 || action == 1212) {
                CheckingFlightReceiver.update(mainVoyageId, context);
            }
            if (action == 11 || action == 1212) {
                UserReviewReceiver.scheduleReviewAlarm(mainVoyageId, context);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }
}
