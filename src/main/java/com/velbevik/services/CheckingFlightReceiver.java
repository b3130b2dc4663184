package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.globaltravel.app.R;
import com.velbevik.tools.AlarmHelper;

import org.json.JSONObject;

/**
 * Alarms of the flight check-in reminders, one per voyage under the action <package>.action.CHECKING_FLIGHT,
 * set for the next flight check-in of the stored voyage; a fired alarm posts its reminder and sets the next one.
 */
public final class CheckingFlightReceiver extends BroadcastReceiver {

    private static Intent buildIntent(final int voyageId, final Context context) {
        return ReceiverScheduler.buildIntent(voyageId, context.getPackageName() + ".action.CHECKING_FLIGHT", CheckingFlightReceiver.class, context);
    }

    /** The voyage's data changed: its pending flight check-in alarm is dropped and the next check-in's set. */
    public static void update(final int voyageId, final Context context) {
        AlarmHelper.cancel(buildIntent(voyageId, context), context);
        scheduleNext(voyageId, System.currentTimeMillis(), context);
    }

    /** Voyage id -1 matches the alarms of every voyage (see ReceiverScheduler.buildIntent). */
    public static void cancelAll(final Context context) {
        AlarmHelper.cancel(buildIntent(-1, context), context);
    }

    /** The first flight (Plane transport) whose check-in time comes after {@code after}. */
    private static void scheduleNext(final int voyageId, final long after, final Context context) {
        final JSONObject voyage = ReceiverScheduler.storedVoyage(voyageId, context);
        if (voyage != null) {
            ReceiverScheduler.setNextAlarm(buildIntent(voyageId, context), voyage.optJSONArray("transports"), after,
                    flight -> "Plane".equals(flight.optString("transport_type")) ? ReceiverScheduler.localTime(flight.optString("check_in_time"), 0) : -1,
                    flight -> context.getString(R.string.Check_in_for_flight_STRING, flight.optString("number")), context);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ReceiverScheduler.notifyVoyage(intent, context);
        scheduleNext(intent.getIntExtra("VOYAGE_ID", -1), intent.getLongExtra("TIME", 0), context);
    }
}
