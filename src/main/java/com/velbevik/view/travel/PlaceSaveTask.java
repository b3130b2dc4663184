/*
 * Handles the safety button on a destination card. In the background it applies the chosen trip
 * selection and turns DebugLog on or off according to whether the trip or the voyage is a group
 * one. Unless a tracked selection has no real key, it then refreshes DebugLog and builds the
 * DownloadState for the key. On the main thread that state either starts a download or opens the
 * cruise itinerary page.
 */
package com.velbevik.view.travel;

import android.content.Context;

import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.VoyageQueries;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.task.BackgroundTask;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMainMtripActivity;

final class PlaceSaveTask extends BackgroundTask{

    final BaseMainMtripActivity host;
    final String key;
    final int tripId;
    final int dayNumber;
    final boolean flag;
    final int sortKey;

    PlaceSaveTask(BaseMainMtripActivity host, String key, int tripId, int dayNumber, boolean flag, int sortKey) {
        this.host = host;
        this.key = key;
        this.tripId = tripId;
        this.dayNumber = dayNumber;
        this.flag = flag;
        this.sortKey = sortKey;
    }

    @Override
    public final Object doInBackground() throws Exception {
        // Checked before any database work; the null result also makes onPostExecute return at
        // once.
        if(host == null || host.isFinishing())
            return null;

        try{
            final Context context = host.getApplicationContext();
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            GuideQueries.applySelectedTrip(key, tripId, dayNumber, -1, flag, sortKey, null, dbHelper);
            // Set before the early return below, so the group check applies even when no state is
            // built.
            DebugLog.setEnabled(GuideQueries.isGroupTrip(key, dbHelper) || VoyageQueries.isGroupVoyage(-1, dbHelper));
            // flag set with an empty key or "-1" (any case) means there is nothing to download, so
            // null is returned and nothing opens.
            if(flag && (StringUtils2.isEmpty(key) || "-1".equalsIgnoreCase(key))){
                return null;
            }

            DebugLog.getInstance(context).refresh(context);

            return OfflineDownloader.buildDownloadState(context, key, false, tripId, dayNumber, false, false);
        }catch (Exception ex){
            ErrorLogger.log(ex, false);
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object params) {
        super.onPostExecute(params);
        if(host == null || host.isFinishing() || params == null){
            return;
        }

        final DownloadState state = (DownloadState)params;
        // A needed download takes priority: the itinerary opens only when requiresDownload is
        // false, and it opens with -1 as its first argument.
        if(state.requiresDownload()){
            OfflineDownloader.launchDownload(host, state.sku, false, tripId, false);
        }else{
            NavigationHelper.openCruiseItinerary(-1, false, true, false, host);
        }
    }
}
