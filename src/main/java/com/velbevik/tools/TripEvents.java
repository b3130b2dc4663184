package com.velbevik.tools;

import android.content.Context;

/** Analytics events of the trips. */
public final class TripEvents {

    private TripEvents() {
    }

    public static void onMainTripSelected(final Context context, final int voyageId) {
        AnalyticsTracker.logEvent(context, "select_content",
                new AnalyticsBundleBuilder().putInt("item_id", voyageId).putString("item_category", "voyage").bundle);
    }
}
