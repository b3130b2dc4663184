/*
 * Keeps a daily 19:00 review alarm in AlarmManager. When the alarm fires, a
 * rate-today's-activities notification is posted if the current group may review and reviews are
 * pending, and then the next alarm is set. Alarm intents come from ReceiverScheduler.buildIntent
 * with the package name plus ".action.URR", so cancelling one voyage or all of them depends on
 * that intent's filterEquals. After boot the receiver calls EventIntentService.start with 11.
 */
package com.velbevik.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.ReviewQueries;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.fragment.trip.userreview.UserReviewListActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * User Review impl
 */
public class UserReviewReceiver extends BroadcastReceiver {

    /**
     * Cancels one voyage's review alarm through AlarmHelper without a request code, unlike
     * dispatchAllReviews, which passes 146.
     */
    public static void dispatchReview(final int voyageId, final Context context) {
        com.velbevik.tools.AlarmHelper.cancel(buildReviewIntent(
                voyageId,
                context), context);
    }

    /**
     * When the stored intent has a positive VOYAGE_ID, filterEquals requires the same voyage id;
     * otherwise the same action is enough. The action string matches the one checked in onReceive.
     */
    private static Intent buildReviewIntent(final int voyageId, final Context context) {
        return ReceiverScheduler.buildIntent(
                voyageId,
                context.getPackageName() + ".action.URR",
                UserReviewReceiver.class,
                context);
    }


    public static void dispatchAllReviews(final Context context) {
        // VOYAGE_ID -1 makes the filterEquals in ReceiverScheduler match any intent with the same
        // action; 146 is scheduleReviewAlarm's request code.
        com.velbevik.tools.AlarmHelper.cancel(buildReviewIntent(-1, context), 146, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {

            // restart it service
            EventIntentService.start(context, 11);

        } else if ((context.getPackageName() + ".action.URR").equalsIgnoreCase(intent.getAction())) {
            try {
                // get current account info
                final GroupInfo groupInfo = GroupInfo.loadCurrent(DatabaseHelper.getInstance(context));
                // i have to display notification?
                if (groupInfo != null && groupInfo.canReviewActivities && ReviewQueries.hasPendingReviews(DatabaseHelper.getInstance(context))) {
                    final String title = context.getString(R.string.app_icone_name);
                    final String message = context
                            .getString(R.string.We_want_to_hear_about_your_day___Please_rate_and_review_today_s_activities__);
                    final Intent intent2 = new Intent(context, UserReviewListActivity.class);
                    intent2.putExtra("fbMode", 11256);// Review notification
                    // The fixed id 146 makes each day's reminder replace the previous one if it is
                    // still shown.
                    final int notificationId = 146;
                    intent2.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                    intent2.putExtra("NOTIFICATION_ID", notificationId);
                    intent2.putExtra("title_key", title);
                    // build notification
                    final PendingIntent pendingIntent = NotificationHelper.buildPendingIntent(intent2, 0, context);
                    // get channel
                    final NotificationManager notificationManager = NotificationHelper.getNotificationManager(context.getString(R.string.Event), "ALERT_CHANNEL_1", false, context);
                    // build and notify
                    notificationManager.notify(notificationId, NotificationHelper.buildNotification(title,
                            message,
                            "ALERT_CHANNEL_1",
                            pendingIntent,
                            context)
                            .addAction(R.drawable.rating_notification,
                                    context.getString(R.string.Rate_it__),
                                    pendingIntent).build());
                }

            } catch (Exception e) {
                // Failures are only logged. The finally block still sets the next alarm with the
                // fired intent's VOYAGE_ID (or -1), so the daily chain continues after an error or
                // when nothing is shown.
                ErrorLogger.log(e, false);
            } finally {
                //schedule next  intent
                scheduleReviewAlarm(intent.getIntExtra("VOYAGE_ID", -1), context);
            }
        }
    }

    /**
     * Schedule one review
     *
     * @param currentVoyageId review voyage id
     * @param context         Any context
     */
    public static void scheduleReviewAlarm(final int currentVoyageId, final Context context) {
        try {
            // remove already scheduled alarms
            sendReviewIntent(currentVoyageId, context);
            // This is the same intent shape that dispatchReview and dispatchAllReviews cancel
            // with.
            final Intent broadcastReceiver = buildReviewIntent(currentVoyageId, context);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) return;
            // Request code 146 is the one dispatchAllReviews cancels with.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 146,
                    broadcastReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
            // The target is 19:00:00.000 today in the device's time zone.
            final Calendar now = Calendar.getInstance();
            // set time to 7 pm
            now.set(Calendar.HOUR_OF_DAY, 19);
            now.set(Calendar.MINUTE, 0);// reset minute
            now.set(Calendar.SECOND, 0);// reset seconde
            now.set(Calendar.MILLISECOND, 0);// reset milli-seconde
            // Example: called at 18:00, the alarm is set for today at 19:00; called at 20:15, it
            // is set for tomorrow at 19:00. At exactly 19:00:00.000, "after" is false, so today's
            // time is kept.
            final Date backupDate = Calendar.getInstance().getTime();
            // check if date is earlier
            if (backupDate.after(now.getTime())) {
                // move to the next day when that time has already passed
                now.add(Calendar.DAY_OF_WEEK, 1);
            }
            // Any alarm matching this PendingIntent is removed before the new one is set, so
            // repeated calls leave one review alarm.
            alarmManager.cancel(pendingIntent);
            // send daily intent
            NetworkUtils.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), pendingIntent);

        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Same cancel as dispatchReview; scheduleReviewAlarm runs it before each reschedule.
     */
    private static void sendReviewIntent(final int currentVoyageId, final Context context) {
        com.velbevik.tools.AlarmHelper.cancel(buildReviewIntent(
                currentVoyageId,
                context), context);
    }
}
