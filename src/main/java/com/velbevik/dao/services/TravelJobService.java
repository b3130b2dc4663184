/*
 * Schedules a persisted periodic job with id 1268935. On each run it starts a SyncTask, an
 * AsyncTask that refreshes the main trip from the server. scheduleJob adds the job only when no
 * pending job with that id exists, cancelJob removes it, and stop cancels the task held in the
 * static field. The task ends early when a download is running or the last recorded run was under
 * three minutes ago. Otherwise it imports the user's voyages, fetches the main voyage and updates
 * the database, receivers, events and location sync according to response format, role and booking
 * status. Its finally block records the run time unless the run was skipped as too soon.
 */
package com.velbevik.dao.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.velbevik.api.TripApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.location.LocationWorker;
import com.velbevik.dao.services.sync.SyncHandler;
import com.velbevik.database.LocationSync;
import com.velbevik.database.UserInfo;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.TripInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.services.EventVisitReceiver;
import com.velbevik.services.NotificationReceiver;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TravelJobService extends JobService {

    /**
     * AppSettings key for the wall-clock time in milliseconds of the last run that was not skipped
     * as too soon.
     */
    private static String LAST_TIME_EXECUTED_KEY = "LAST_TIME_EXECUTED";
    /**
     * Static so that the static stop() can reach the task started by the latest onStartJob. Each
     * new job run replaces it.
     */
    private static SyncTask syncTask;
    /**
     * 3 minutes is 180000 ms, the shortest allowed gap between two sync runs.
     */
    private static long MIN_SYNC_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    public static void scheduleJob(Context context) {
        if (context == null) {
            return;
        }
        // Returns early when the device offers no JobScheduler service.
        if (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) == null) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean alreadyScheduledTask = false;
        if (jobScheduler != null) {
            // getPendingJob exists only from API 24 (N), so older versions scan the full pending
            // list for id 1268935.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
                for (JobInfo jobInfo : jobInfoList) {
                    if (jobInfo.getId() == 1268935) {
                       alreadyScheduledTask = true;
                    }
                }
            } else {
                    alreadyScheduledTask = jobScheduler.getPendingJob(1268935) != null;
            }
        }

        JobScheduler scheduler = null;
        // A job already pending with this id keeps its schedule, so repeated calls do not reset
        // its timing.
        if (alreadyScheduledTask) {
            return;
        }
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            JobInfo.Builder builder =
                    new JobInfo.Builder(1268935, new
                            ComponentName(context,
                            TravelJobService.class));

            // From N on, the period is 15 minutes, the platform's minimum there. Below N it is 2
            // minutes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(TimeUnit.MINUTES.toMillis(15));
                builder.setTriggerContentMaxDelay(TimeUnit.MINUTES.toMillis(5));
            } else {
                builder.setPeriodic(TimeUnit.MINUTES.toMillis(2));
            }
            // The battery-not-low requirement is available only from O (API 26).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresBatteryNotLow(true);
            }
            // From N the job waits for a non-roaming network; older versions accept any
            // connection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING);
            } else {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
            // A persisted job stays scheduled across device reboots.
            builder.setPersisted(true);
            builder.setRequiresCharging(false);
            // Schedule the job
            scheduler.schedule(builder.build());
        }
    }

    /**
     * Cancels the sync run in progress, e.g. before a full sync starts.
     */
    public static void stop() {
        // cancel(true) also interrupts the thread running doInBackground. This does nothing when
        // no task has started or the task is already cancelled.
        if (syncTask != null && !syncTask.isCancelled()) {
            syncTask.cancel(true);
        }
    }

    public static void cancelJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A missing scheduler service is ignored. The id matches the one used in scheduleJob.
        if (scheduler != null) {
            scheduler.cancel(1268935);
        }
    }

    @Deprecated
    public static void reserved() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reached only if the service is started with startService. START_STICKY asks the system
        // to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Any earlier task is cancelled first, so the static field always refers to the newest
        // run.
        cancelSyncTask();
        Context context = getApplicationContext();
        DebugLog.logStart();
        this.syncTask = new SyncTask(context);
        syncTask.execute();
        // The job is reported finished and false is returned right after the task starts, so the
        // system does not keep the job open while the AsyncTask works. The false passed to
        // jobFinished asks for no retry.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        cancelSyncTask();
        // Returning false asks the system not to reschedule this interrupted run.
        return false;
    }

    private void cancelSyncTask() {
        if (this.syncTask != null && !this.syncTask.isCancelled()) {
            this.syncTask.cancel(true);
        }
    }

    public static void saveLastRunTime(Context ctx) {
        // Read by SyncTask to enforce MIN_SYNC_INTERVAL.
        AppSettings.getInstance(ctx).putLong(LAST_TIME_EXECUTED_KEY, System.currentTimeMillis());
    }

    /**
     * Performs one sync run. The context is held only weakly, so a context that has been collected
     * ends the run early.
     */
    final static class SyncTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> contextRef;

        private SyncTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected final Void doInBackground(Void... params) {
            try {
                if (contextRef == null) return null;
                Context ctx = contextRef.get();
                // Returning here comes before the try whose finally saves the run time, so nothing
                // is recorded.
                if (ctx == null) return null;
                Profiler profiler = new Profiler();
                boolean tooSoon = false;
                try {
                    DebugLog.logStart();
                    // A running download ends the run, but the finally still saves the run time
                    // because tooSoon is false.
                    if (DownloadIntentService.isDownloading(ctx)) return null;
                    // Skip the run when the previous one was too recent
                    AppSettings appSettings = AppSettings.getInstance(ctx);
                    // -1 means no run has been recorded yet. Example: a last run 120000 ms ago is
                    // below 180000 ms, so this run is skipped. This skip alone leaves the time as
                    // it is, so the window keeps counting from the last run that went ahead.
                    long value = appSettings.getLong(LAST_TIME_EXECUTED_KEY, -1);
                    if (value > 0) {
                        long timeInterval = System.currentTimeMillis() - value;
                        if (timeInterval < MIN_SYNC_INTERVAL) {
                            StringBuilder debug = new StringBuilder(" Everything valid but we have to wait"+
                                    " 3 minutes before updating elipsed time ").append(timeInterval / 1000 / 60).append(" min ");
                            // Set before returning so that the finally below does not refresh the
                            // stored time.
                            tooSoon = true;
                            return null;
                        }
                    }
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
                    TripInfo info = VoyageQueries.getMainTripInfo(dbHelper);
                    // A missing main trip or a negative voyage id ends the run, and the run time
                    // is still saved.
                    if (info == null) return null;
                    int voyageIdSharp = info.voyageId;
                    if (voyageIdSharp < 0) {
                        return null;
                    }
                    ApiResponse userVoyages = TripApi.getUserVoyagesWithTransport(ctx);
                    // The voyage list is imported only for a successful, non-error, non-203
                    // response whose body is neither blank nor the literal "[]". A JSON parse
                    // error is logged and the run goes on to the voyage fetch.
                    if (userVoyages != null && !userVoyages.isError() && userVoyages.statusCode != 203
                            && userVoyages.isSuccessful() && !StringUtils2.isBlank((String) userVoyages.body)
                            && !"[]".equalsIgnoreCase((String) userVoyages.body)) {
                        try {
                            JSONObject userVoyagesJson = new JSONObject((String) userVoyages.body);
                            TrackingLauncher.importUserVoyages(userVoyagesJson, null, ctx);
                        } catch (JSONException e) {
                            ErrorLogger.log(e, false);
                        }
                    }
                    // The last update value is sent only when one is stored; otherwise -1
                    // is sent.
                    ApiResponse response = TripApi.getVoyage(voyageIdSharp, info.lastUpdate > 0 ? info.lastUpdate : -1, ctx);
                    // A null or unsuccessful response skips every update below, and the run time
                    // is still saved.
                    if (response != null && response.isSuccessful()) {
                        boolean isTraveler;
                        boolean isRegisteredOnline;
                        // There are two response formats. A wrapped body is imported whole through
                        // importVoyage. Any other body has its "voyage" object applied through
                        // updateVoyageFromJson and applyVoyageUpdate.
                        if (response.isWrapped()) {
                            JSONObject object = new JSONObject((String) response.body);
                            JSONObject voyageJson = object.optJSONObject("voyage");
                            if (voyageJson == null) return null;
                            ContentValues values = new ContentValues();
                            // The receivers and notifications are refreshed before importVoyage,
                            // so they run even when importVoyage's result then ends the run.
                            EventVisitReceiver.update(voyageIdSharp, ctx);
                            CheckingFlightReceiver.update(voyageIdSharp, ctx);
                            NotificationReceiver.rescheduleVoyage(voyageIdSharp, dbHelper);
                            VoyageQueries.fillVoyageValues(voyageIdSharp, voyageJson, values, dbHelper);
                            int updated = TrackingLauncher.importVoyage(voyageIdSharp, false, null, object, dbHelper);
                            // Only a result of -10 continues with storing the voyage file
                            if (updated != -10) return null;
                            FileUtils.writeText(FileStorage.getInstance(ctx).jsonFile, (String) response.body);
                            // optString yields an empty string when "role" is absent, and that
                            // value goes to orDefault with "traveler".
                            final String role = StringUtils2.orDefault(voyageJson.optString("role"), "traveler");
                            isTraveler = UserInfo.isTravelerRole(role);
                            // The wrapped path reads booking_status from the response, while the
                            // other path uses the status already stored in TripInfo.
                            isRegisteredOnline = VoyageQueries.isConfirmed(voyageJson.optString("booking_status"));
                            if (!isTraveler && isRegisteredOnline) {
                                // This event sequence (10, 12, schedule, 11) runs only for a
                                // non-traveler with a confirmed booking.
                                EventIntentService.start(ctx, 10);
                                EventIntentService.start(ctx, 12);
                                EventIntentService.schedule(ctx, voyageIdSharp);
                                EventIntentService.start(ctx, 11);
                            }
                            // Sync action 455 is queued for every wrapped import that got this
                            // far, whatever the role.
                            AppSyncLauncher.startSyncAction(ctx, 455);
                        } else {
                            JSONObject voyageJson = new JSONObject((String) response.body).optJSONObject("voyage");
                            // As on the wrapped path, a body without a "voyage" object ends the run.
                            if (voyageJson == null) return null;
                            VoyageQueries.updateVoyageFromJson(voyageIdSharp, voyageJson, dbHelper);
                            TrackingLauncher.applyVoyageUpdate(voyageIdSharp, voyageJson, false, null, dbHelper);
                            final String role = StringUtils2.orDefault(voyageJson.optString("role"), "traveler");
                            isTraveler = UserInfo.isTravelerRole(role);
                            isRegisteredOnline = VoyageQueries.isConfirmed(info.bookingStatus);
                            if (!isTraveler) {
                                SyncHandler.rescheduleIfChanged(ctx, voyageIdSharp, dbHelper, voyageJson);
                            }
                        }
                        // Both paths share this step, which runs location sync and schedules
                        // LocationWorker only for a non-traveler with a confirmed booking.
                        if (!isTraveler && isRegisteredOnline) {
                            LocationSync.syncLocations(dbHelper);
                            LocationWorker.schedule(ctx);
                        }
                        // Runs for every successful response that got this far. sendRefresh below
                        // depends only on the booking status, not on the role.
                        VoyageQueries.touchUserUpdate(voyageIdSharp, dbHelper);
                        if (isRegisteredOnline) {
                            SyncHandler.sendRefresh(ctx);
                        }
                    }
                } catch (Throwable t) {
                    // Catching Throwable keeps any error, such as a JSONException from a voyage
                    // body that is not JSON, inside the task. The finally below still runs.
                    ErrorLogger.log(t, false);
                } finally {
                    // The time is saved after every path through the inner try, including early
                    // returns and caught errors, except the too-soon skip.
                    if (!tooSoon) saveLastRunTime(ctx);
                }
            } catch (Exception e) {
                // Catches failures that happen before the inner try, and any exception thrown by
                // saveLastRunTime in the finally.
                ErrorLogger.log(e, false);
            }
            return null;
        }
    }
}
