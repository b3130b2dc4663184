package com.velbevik.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.location.LocationWorker;
import com.velbevik.dao.services.worldaware.WorldAwareWorker;
import com.velbevik.database.NotificationQueries;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.AlarmHelper;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.travel.GuideVoyageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Builds receiver intents and resets the miscellaneous receivers and workers; sets and posts the voyage reminders
 * of EventVisitReceiver and CheckingFlightReceiver
 */
public final class ReceiverScheduler {
    public static Intent buildIntent(final int voyageId, final String alarmAction, final Class<?> receiverClass, final Context context) {
        return new Intent(context, receiverClass) {
            @Override public final boolean filterEquals(Intent filter) {
                // filter intent
                if (filter == null) return false;
                // get intent voyage id
                int oldVoyage = filter.getIntExtra("VOYAGE_ID", -1);
                // With the same action, a positive VOYAGE_ID on the other intent must equal this
                // one's. A zero or negative one, such as -1, matches any voyage. A different
                // action falls back to the default comparison.
                boolean uga = Objects.equals(alarmAction, filter.getAction());
                if (uga && oldVoyage > 0) {
                    int newVoyage = getIntExtra("VOYAGE_ID", -1);
                    return oldVoyage == newVoyage;
                } else if (uga) {
                    return true;
                } else {
                    return super.filterEquals(filter);
                }
            }
        }.setAction(alarmAction).putExtra("VOYAGE_ID", voyageId);
    }

    public static void rescheduleAll(final Context context) {
        // A single try covers every step, so an exception skips all the steps after it.
        try {
            cancelReceivers(context);
            LocationWorker.schedule(context);
            WorldAwareWorker.reschedule();

        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /** What rescheduleAll cancels before it schedules again. */
    private static void cancelReceivers(final Context context) {
        // Daily review
        UserReviewReceiver.dispatchAllReviews(context);
        // flight checking
        CheckingFlightReceiver.cancelAll(context);
        EventVisitReceiver.cancelAll(context);
        NotificationReceiver.cancelGeofences(context);
        CruiseReceiver.cancelAll(context);
    }

    /** At logout: cancels what rescheduleAll cancels and the voyages' SCHEDULER alarms. */
    public static void cancelAll(final Context context) {
        try {
            cancelReceivers(context);
            for (final String sku : NotificationQueries.getScheduleIds(DatabaseHelper.getInstance(context))) {
                AlarmHelper.cancel(NotificationReceiver.schedulerIntent(-1, context), StringUtils2.toNotificationId(sku), context);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /** The stored voyage (the server's last voyage answer, FileStorage.jsonFile) when it is this voyage, else null. */
    static JSONObject storedVoyage(final int voyageId, final Context context) {
        try {
            final JSONObject voyage = new JSONObject(FileUtils.readText(FileStorage.getInstance(context).jsonFile)).optJSONObject("voyage");
            return voyage != null && voyage.optInt("id") == voyageId ? voyage : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A voyage date and time ("yyyy-MM-dd HH:mm:ss", wall clock) plus some days, in the current time zone; -1 if unreadable. */
    static long localTime(final String dateTime, final int days) {
        try {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateFormats.dateTimeFormat().parse(dateTime));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return calendar.getTimeInMillis();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Sets the reminder alarm (an intent from buildIntent) of the item whose time (timeOf, -1 for
     * none) comes first after {@code after}, with the item's id and text; none when no item comes.
     */
    static void setNextAlarm(final Intent intent, final JSONArray items, final long after, final ToLongFunction<JSONObject> timeOf,
                             final Function<JSONObject, String> textOf, final Context context) {
        JSONObject next = null;
        long nextTime = Long.MAX_VALUE;
        for (int i = 0; items != null && i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            final long time = timeOf.applyAsLong(item);
            if (time > after && time < nextTime) {
                next = item;
                nextTime = time;
            }
        }
        if (next != null) {
            setAlarm(intent, nextTime, next.optInt("id"), textOf.apply(next), context);
        }
    }

    /** Sets a reminder alarm (an intent from buildIntent, request code 0 as AlarmHelper cancels it) with its notification's id and text. */
    private static void setAlarm(final Intent intent, final long time, final int notificationId, final String text, final Context context) {
        intent.putExtra("TIME", time).putExtra("NOTIFICATION_ID", notificationId).putExtra("body_key", text);
        NetworkUtils.setAlarm((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), AlarmManager.RTC_WAKEUP, time,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** A fired reminder alarm: its notification, whose tap opens the voyage screen as NotificationReceiver's do. */
    static void notifyVoyage(final Intent alarm, final Context context) {
        final String title = context.getString(R.string.app_icone_name);
        final String text = alarm.getStringExtra("body_key");
        final int id = alarm.getIntExtra("NOTIFICATION_ID", 0);
        final Intent intent = new Intent(context, GuideVoyageActivity.class);
        intent.putExtra("fbMode", 11251125);
        intent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", id);
        intent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", text);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getNotificationManager(context.getString(R.string.Alert), "ALERT_SCHEDULER_1", true, context)
                .notify(id, NotificationHelper.buildNotification(title, text, "ALERT_SCHEDULER_1",
                        NotificationHelper.buildPendingIntent(intent, id, context), context).build());
    }
}
