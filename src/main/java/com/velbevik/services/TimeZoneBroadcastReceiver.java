/*
 * Reacts to system time-zone changes. When the UTC offset differs from the last stored zone, it
 * reschedules the app's receivers and workers and stores the new zone. Background tasks then
 * reload the scheduled voyage ids, schedule EventIntentService for each, and start three
 * EventIntentService jobs when VoyageQueries.isMainAccessible returns false.
 */
package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.database.VoyageQueries;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Reschedules receivers and events when the time zone offset changes
 */
public class TimeZoneBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if(Intent.ACTION_TIMEZONE_CHANGED.equalsIgnoreCase(intent.getAction())) {

            final AppSettings appSettings = AppSettings.getInstance(context);
            // This is null before the first stored zone, which forces a reschedule below.
            final String lastKnowTimeZone = appSettings.getString("PREF_TIMEZONE", null);
            // get new timezone
            final String newTimeZone= TimeZone.getDefault().getID();
            // Offsets are compared at this instant, not zone ids. Moving between two ids with the
            // same current offset, such as Europe/Paris and Europe/Berlin, changes nothing, not
            // even the stored zone.
            final long currentDate = System.currentTimeMillis();
            // check if is same timezone
            if(lastKnowTimeZone == null
                || (TimeZone.getTimeZone(lastKnowTimeZone).getOffset(currentDate)
                != TimeZone.getTimeZone(newTimeZone).getOffset(currentDate))) {

                // Timezone Changed
                // reschedule receiver
                ReceiverScheduler.rescheduleAll(context);
                // update last known time zone
                appSettings.putString("PREF_TIMEZONE", newTimeZone);


                // The database reads run off the main thread; onPostExecute runs on the main
                // thread and then chains a TaskRunner task.
                new AsyncTask<Void, Void, ArrayList<Integer>>() {
                    @Override protected final ArrayList<Integer> doInBackground(Void... param) {
                        return loadScheduledIds();
                    }

                    @Override protected final void onPostExecute(ArrayList<Integer> ids) {
                        super.onPostExecute(ids);
                        if (!isCancelled()) {
                            // check if ids is not null
                            if (ids != null && ids.size() > 0) {
                                // Each scheduled voyage id is passed to
                                // EventIntentService.schedule; a null list from a failed query
                                // skips this, but the flag check below still runs.
                                for (int id : ids) EventIntentService.schedule(context, id);
                            }
                            TaskRunner.execute(new BackgroundTask<Boolean>() {
                                @Override public final Boolean doInBackground() { return loadVoyageFlag(); }
                                @Override public final void onPostExecute(Boolean pair) {
                                    super.onPostExecute(pair);
                                    // Only an explicit false starts the jobs 10, 12 and 11; a null
                                    // from a failed query starts nothing.
                                    if(pair != null && !pair) {
                                        EventIntentService.start(context, 10);
                                        EventIntentService.start(context, 12);
                                        EventIntentService.start(context, 11);
                                    }
                                }

                                private Boolean loadVoyageFlag() {
                                    try {
                                        return VoyageQueries.isMainAccessible(true, DatabaseHelper.getInstance(context));
                                    } catch (Exception e) {
                                        ErrorLogger.log(e, false);
                                        return null;
                                    }
                                }
                            });
                        }
                    }

                    private ArrayList<Integer> loadScheduledIds() {
                        try {
                            return VoyageQueries.getScheduledVoyageIds(DatabaseHelper.getInstance(context));
                        } catch (Exception e) {
                            ErrorLogger.log(e, false);
                            return null;
                        }
                    }

                }.execute();
            }
        }
    }
}
