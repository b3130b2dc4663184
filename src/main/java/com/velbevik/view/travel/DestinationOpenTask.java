/*
 * Runs after a destination card is chosen. In the background it stores the item key as the
 * selected guide and clears saved scroll state through TravelNavigation.storeAndClearScrollState.
 * Back on the main thread, and only when that returned true and the host is still alive, it logs a
 * view_item analytics event and opens a screen picked by the clicked view id. The guide id opens
 * the guide page, the map id opens the current map, and both trip ids open the trip page or the
 * journal check.
 */
package com.velbevik.view.travel;

import android.content.Context;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.TripSession;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.AnalyticsBundleBuilder;
import com.velbevik.tools.AnalyticsTracker;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.trip.TripActivity;

/**
 * Selects the voyage by key and clears the stored scroll state, then opens the guide, the map or the trip page
 * depending on the clicked view.
 */
final class DestinationOpenTask extends BackgroundTask{
    /**
     * Stored as the selected guide, and sent as both item_id and item_name in the guide and map
     * events.
     */
    final String itemKey;
    final BaseMainMtripActivity host;
    /**
     * Id of the clicked view; it picks the branch in onPostExecute, and any other id opens
     * nothing.
     */
    final int viewId;
    /**
     * Sent as item_id only in the itinerary event for the trip ids.
     */
    final int dayNumber;

    DestinationOpenTask(String itemKey, BaseMainMtripActivity host, int viewId, int dayNumber) {
        this.itemKey = itemKey;
        this.host = host;
        this.viewId = viewId;
        this.dayNumber = dayNumber;
    }

    @Override
    public final void onPostExecute(final Object params) {
        super.onPostExecute(params);

        // params is the Boolean from doInBackground, so a failed store (false) or a null result
        // skips all logging and navigation.
        if(host != null && !host.isFinishing() && params != null && (Boolean)params == true){
            final Context context = host.getApplicationContext();

            switch (viewId){
                case R.id.guideRL:
                    AnalyticsTracker.logEvent(context, "view_item", new AnalyticsBundleBuilder().putString("item_id", itemKey).putString("item_name", itemKey).putString("item_category", "destination").bundle);

                    NavigationHelper.startActivityClass(GuideActivity.class, true, host);
                    break;
                case R.id.mapRL:
                    AnalyticsTracker.logEvent(context, "view_item", new AnalyticsBundleBuilder().putString("item_id", itemKey).putString("item_name", itemKey).putString("item_category", "map").bundle);
                    NavigationHelper.openMapForCurrent(host);
                    break;
                case R.id.trip_container_o_trips_2:
                case R.id.myTripRL:
                    AnalyticsTracker.logEvent(context, "view_item", new AnalyticsBundleBuilder().putInt("item_id", dayNumber).putString("item_name", "main").putString("item_category", "itinerary").bundle);

                    // TripActivity opens only when the session has an itinerary; otherwise
                    // checkJournalMainPage chooses the page.
                    if(TripSession.getInstance(DatabaseHelper.getInstance(context)).hasItinerary()){
                        NavigationHelper.startActivityClass(TripActivity.class, true, host);
                    }else{
                        NavigationHelper.checkJournalMainPage(host);
                    }
                    break;
                default:
                    return;
            }
        }
    }

    @Override
    public final Object doInBackground() throws Exception {

        // A failure inside the store step comes back as false rather than an exception, and
        // onPostExecute then does nothing.
        return TravelNavigation.storeAndClearScrollState(itemKey, DatabaseHelper.getInstance(host.getApplicationContext()));
    }
}
