package com.velbevik.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.tools.AlarmHelper;

/**
 * Alarms of the flight check-in reminders, one per voyage under the action <package>.action.CHECKING_FLIGHT.
 */
public final class CheckingFlightReceiver {

    private CheckingFlightReceiver() {
    }

    private static Intent buildIntent(final int voyageId, final Context context) {
        return ReceiverScheduler.buildIntent(voyageId, context.getPackageName() + ".action.CHECKING_FLIGHT", CheckingFlightReceiver.class, context);
    }

    /** The voyage's data changed: its pending flight check-in alarm is dropped. */
    public static void update(final int voyageId, final Context context) {
        AlarmHelper.cancel(buildIntent(voyageId, context), context);
    }

    /** Voyage id -1 matches the alarms of every voyage (see ReceiverScheduler.buildIntent). */
    public static void cancelAll(final Context context) {
        AlarmHelper.cancel(buildIntent(-1, context), context);
    }
}
