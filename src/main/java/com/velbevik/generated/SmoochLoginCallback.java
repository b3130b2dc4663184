/*
 * Holds the trip details captured when a Smooch login starts. Once the SDK reports back, it either
 * pushes them as user metadata through SmoochSession.updateUserMetadata or logs the error.
 * SmoochSession.loginAndSetUserData creates one per login.
 */
package com.velbevik.generated;

import android.content.Context;

import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.TripUtils;

import io.smooch.core.LoginResult;
import io.smooch.core.SmoochCallback;

import java.util.Date;

final class SmoochLoginCallback implements SmoochCallback {
    private final int tripId;
    private final Date[] dates;
    private final String tripName;
    private final String language;
    private final String bookingReference;
    private final Context context;

    public SmoochLoginCallback(int tripId, Date[] dates, String tripName, String language, String bookingReference1, Context context) {
        this.tripId = tripId;
        this.dates = dates;
        this.tripName = tripName;
        this.language = language;
        this.bookingReference = bookingReference1;
        this.context = context;
    }

    @Override
    public final void run(SmoochCallback.Response response) {
        int tripId = this.tripId;
        Date[] dates = this.dates;
        String tripName = this.tripName;
        String language = this.language;
        String bookingReference11 = this.bookingReference;
        Context context = this.context;
        // Only an exact LoginResult.SUCCESS applies the metadata. A failed result with no error
        // object is dropped without a log, and an error is wrapped in an Exception and passed to
        // ErrorLogger.
        if (response.getData() == LoginResult.SUCCESS) {
            SmoochSession.updateUserMetadata(tripId, dates, tripName, language, bookingReference11, context);
        } else if (response.getError() != null) {
            ErrorLogger.log(new Exception(response.getError()), TripUtils.isAfterMay10Cutoff2020());
        }
    }
}
