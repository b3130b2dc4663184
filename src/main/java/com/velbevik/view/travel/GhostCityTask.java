/*
 * Handles an organized trip card that carries no destination key. In the background it applies the
 * trip selection with an empty key, refreshes DebugLog and builds a DownloadState under the
 * "ghost_city" key. On the main thread it passes that state's sku to DestinationOpenTask, and it
 * starts a download when the state is not downloaded yet. TravelNavigation.onOrganizedTripClick
 * creates it after clearing the voyage key in AppConfig.
 */
package com.velbevik.view.travel;

import android.content.Context;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.database.GuideQueries;
import com.velbevik.offline.OfflineDownloader;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;

final class GhostCityTask extends BackgroundTask {
    final int tripId;
    final int dayNumber;
    final int dayIndex;
    final boolean flag;
    final int sortKey;
    final String key;
    final GuideVoyageActivity activity;
    final Context context;
    final int viewId;

    GhostCityTask(int tripId, int dayNumber, int dayIndex, boolean flag, int sortKey, String key, GuideVoyageActivity activity, Context context, int viewId) {
        this.tripId = tripId;
        this.dayNumber = dayNumber;
        this.dayIndex = dayIndex;
        this.flag = flag;
        this.sortKey = sortKey;
        this.key = key;
        this.activity = activity;
        this.context = context;
        this.viewId = viewId;
    }

    @Override
    public final Object doInBackground() throws Exception {
        try{
            // A negative trip id yields null, so onPostExecute still schedules DestinationOpenTask
            // with a null sku and starts no download.
            if(tripId < 0)
                return null;

            GuideQueries.applySelectedTrip("", tripId,
                    dayNumber, dayIndex, flag, sortKey, key, DatabaseHelper.getInstance(activity.getApplicationContext()));

            DebugLog.getInstance(context).refresh(context);

            // Any exception in the steps above is logged and also ends in a null result.
            return OfflineDownloader.buildDownloadState(context, "ghost_city", false, tripId, dayNumber, false, false);
        }catch (Exception ex){
            ErrorLogger.log(ex, false);
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object params) {
        super.onPostExecute(params);
        try{
            if(activity.isFinishing())
                return;

            final DownloadState state = (DownloadState)params;

            // The open task is scheduled before the download check, and it is scheduled even when
            // state is null.
            TaskRunner.execute(new DestinationOpenTask(state != null ? state.sku : null, activity, viewId, dayNumber));

            // Only a non-null state that is not downloaded launches the download, with this task's
            // trip id.
            if(state != null && !state.isDownloaded()){
                OfflineDownloader.launchDownload(activity, state.sku, false, tripId, false);
            }
        }catch (Exception ex){
            ErrorLogger.log(ex, false);
        }
    }
}
