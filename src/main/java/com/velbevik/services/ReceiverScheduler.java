package com.velbevik.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.dao.services.location.LocationWorker;
import com.velbevik.dao.services.worldaware.WorldAwareWorker;
import com.velbevik.tools.ErrorLogger;

import java.util.Objects;

/**
 * Builds receiver intents and resets the miscellaneous receivers and workers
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
            // Daily review
            UserReviewReceiver.dispatchAllReviews(context);
            // flight checking
            CheckingFlightReceiver.cancelAll(context);
            EventVisitReceiver.cancelAll(context);
            NotificationReceiver.cancelGeofences(context);
            CruiseReceiver.cancelAll(context);
            LocationWorker.schedule(context);
            WorldAwareWorker.reschedule();

        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }
}
