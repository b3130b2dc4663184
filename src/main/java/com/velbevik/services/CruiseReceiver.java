package com.velbevik.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.tools.AlarmHelper;

/**
 * Alarms of the cruise reminders, one per voyage under the action <package>.action.CRUISE.
 */
public final class CruiseReceiver {

    private CruiseReceiver() {
    }

    private static Intent buildIntent(final int voyageId, final Context context) {
        return ReceiverScheduler.buildIntent(voyageId, context.getPackageName() + ".action.CRUISE", CruiseReceiver.class, context);
    }

    /** Voyage id -1 matches the alarms of every voyage (see ReceiverScheduler.buildIntent). */
    public static void cancelAll(final Context context) {
        AlarmHelper.cancel(buildIntent(-1, context), context);
    }
}
