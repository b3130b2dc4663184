package com.velbevik.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.tools.AlarmHelper;

/**
 * Alarms of the visit event reminders, one per voyage under the action <package>.action.EVENT_VISIT.
 */
public final class EventVisitReceiver {

    private EventVisitReceiver() {
    }

    private static Intent buildIntent(final int voyageId, final Context context) {
        return ReceiverScheduler.buildIntent(voyageId, context.getPackageName() + ".action.EVENT_VISIT", EventVisitReceiver.class, context);
    }

    /** The voyage's data changed: its pending visit event alarm is dropped. */
    public static void update(final int voyageId, final Context context) {
        AlarmHelper.cancel(buildIntent(voyageId, context), context);
    }

    /** Voyage id -1 matches the alarms of every voyage (see ReceiverScheduler.buildIntent). */
    public static void cancelAll(final Context context) {
        AlarmHelper.cancel(buildIntent(-1, context), context);
    }
}
