package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.globaltravel.app.R;
import com.velbevik.tools.AlarmHelper;

import org.json.JSONObject;

/**
 * Alarms of the visit event reminders, one per voyage under the action <package>.action.EVENT_VISIT,
 * set for the next visit of the stored voyage; a fired alarm posts its reminder and sets the next one.
 */
public final class EventVisitReceiver extends BroadcastReceiver {

    private static Intent buildIntent(final int voyageId, final Context context) {
        return ReceiverScheduler.buildIntent(voyageId, context.getPackageName() + ".action.EVENT_VISIT", EventVisitReceiver.class, context);
    }

    /** The voyage's data changed: its pending visit event alarm is dropped and the next visit's set. */
    public static void update(final int voyageId, final Context context) {
        AlarmHelper.cancel(buildIntent(voyageId, context), context);
        scheduleNext(voyageId, System.currentTimeMillis(), context);
    }

    /** Voyage id -1 matches the alarms of every voyage (see ReceiverScheduler.buildIntent). */
    public static void cancelAll(final Context context) {
        AlarmHelper.cancel(buildIntent(-1, context), context);
    }

    /** The first visit starting after {@code after}: its day (1 = the voyage's start date) at its time. */
    private static void scheduleNext(final int voyageId, final long after, final Context context) {
        final JSONObject voyage = ReceiverScheduler.storedVoyage(voyageId, context);
        if (voyage != null) {
            ReceiverScheduler.setNextAlarm(buildIntent(voyageId, context), voyage.optJSONArray("visits"), after,
                    visit -> ReceiverScheduler.localTime(voyage.optString("start_date") + " " + visit.optString("time") + ":00", visit.optInt("day") - 1),
                    visit -> context.getString(R.string.Next_visit_tow_points__STRING, visit.optString("name")), context);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ReceiverScheduler.notifyVoyage(intent, context);
        scheduleNext(intent.getIntExtra("VOYAGE_ID", -1), intent.getLongExtra("TIME", 0), context);
    }
}
