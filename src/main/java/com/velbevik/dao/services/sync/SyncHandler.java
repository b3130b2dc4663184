package com.velbevik.dao.services.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevik.api.TripApi;
import com.velbevik.config.ApiConfig2;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.services.AppSyncIntentService;
import com.velbevik.dao.services.AppSyncLauncher;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.dao.services.TravelJobService;
import com.velbevik.dao.services.location.LocationWorker;
import com.velbevik.dao.services.worldaware.WorldAwareWorker;
import com.velbevik.database.AlarmQueries;
import com.velbevik.database.TripQueries;
import com.velbevik.database.UserInfo;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.TripInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.permissions.PermissionResultHandler;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.services.EventVisitReceiver;
import com.velbevik.services.NotificationReceiver;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.GrantUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.time.DateUtils;

import org.json.JSONObject;

public class SyncHandler
{
    /**
     * This single Intent is shared by every broadcast in this class, so extras put on it
     * (lock_timestamp, fbMode, rq_code) stay on it and ride along with every later broadcast.
     */
    private final static Intent appIntent = new Intent("ba7.com.globaltravel.app");

    @SuppressWarnings("all")
    public static void runSync(AppSyncIntentService service,
                               LocationTask locationTask,
                               Context context,
                               boolean refreshLocatorJobs,
                               boolean refreshFlightChecking,
                               boolean forceFoldersSync) {
        new Profiler();
        final DatabaseHelper db = DatabaseHelper.getInstance(context);

        boolean needRestartLocator = false;
        boolean isProfileUpdateRequired = false;
        boolean forceUpdate = false;
        // If the sync branch is never entered, this initial value reaches case 502 of the final
        // switch.
        int offlineStatus = 502;

        TripInfo trip = null;
        // A return inside this try skips the status switch at the end. A caught Throwable does
        // not: it falls through to that switch with whatever flag values were set before the
        // failure.
        try{
            TravelJobService.stop();

            trip = VoyageQueries.getMainTripInfo(db);
            if(trip == null)
            {
                return;
            }

            int voyageIdentity = trip.voyageId;
            if(voyageIdentity < 0)
            {
                return;
            }

            if(!refreshFlightChecking)
            {
                // Profile should be updated only if more than two hours passed
                isProfileUpdateRequired = NetworkUtils.isOnline(context) && (trip.lastUpdate < 2 ||
                        DateUtils.minutesBetween(trip.lastUpdate * 1000L, System.currentTimeMillis()) >= 120);
                forceUpdate = trip.shouldUpdate;
            }

            if(isProfileUpdateRequired || forceUpdate || refreshFlightChecking)
            {
                if(!isProfileUpdateRequired)
                {
                    service.broadcastIntent(appIntent, 124, 16);
                }

                // -1 tells the API that no profile timestamp is known.
                long lastUpdateTimestamp = -1;    // No timestamp. We will not check profile changes
                if(trip.timestamp > 0)
                {
                    lastUpdateTimestamp = trip.timestamp;
                }

                ApiResponse response = TripApi.getVoyage(voyageIdentity, lastUpdateTimestamp, context);

                if(response != null) {
                    if(response.statusCode == 203) {
                        service.broadcastIntent(appIntent, 1617, -1);
                        return;
                    }
                    else if(response.statusCode == 423) { // - device locked
                        VoyageQueries.clearMainFlag(db);

                        // Because the intent is shared, this extra also stays on it for later
                        // broadcasts.
                        appIntent.putExtra("lock_timestamp", (String) response.body);
                        service.broadcastIntent(appIntent, 1618, -1);
                        return;
                    }
                    else if(response.statusCode == 304) {
                        service.broadcastIntent(appIntent, 1616, -1);
                        return;
                    }
                } // - response != null

                if(response != null && response.isSuccessful())
                {
                    boolean isTraveler;
                    boolean isConfirmed;
                    final boolean isRevoked = response.isWrapped();

                    if(isRevoked)
                    {
                        PermissionResultHandler.resetPermissionFlags(context);
                        needRestartLocator = true;

                        JSONObject fullProfile = new JSONObject((String) response.body);
                        JSONObject voyageInfo = fullProfile.optJSONObject("voyage");

                        // - BEGIN: Update alarms
                        EventVisitReceiver.update(voyageIdentity, context);
                        CheckingFlightReceiver.update(voyageIdentity, context);
                        // - END: Update alarms

                        NotificationReceiver.rescheduleVoyage(voyageIdentity, db);

                        // - BEGIN: Update voyage tables
                        if(voyageInfo == null)
                        {
                            // Response success, but does not contain any voyage data
                            service.broadcastIntent(appIntent, 1616, -1);
                            return;
                        }
                        ContentValues values = new ContentValues();
                        VoyageQueries.fillVoyageValues(voyageIdentity, voyageInfo, values, db);
                        // - END: Update voyage tables

                        service.broadcastIntent(appIntent, 501, 16);

                        offlineStatus = TrackingLauncher.importVoyage(voyageIdentity, false, locationTask, fullProfile, db);
                        // Only -10 lets the revoked path continue. Any other tracking status ends
                        // the sync with a plain sync status.
                        if(offlineStatus != -10)
                        {
                            sendSyncStatus(service);
                            return;
                        }
                        if(!locationTask.isActive())
                        {
                            return;
                        }
                        FileUtils.writeText(FileStorage.getInstance(context).jsonFile, (String) response.body);
                        // This is set after the profile body has been written to offline storage,
                        // so the final switch takes case -1.
                        offlineStatus = -1;

                        isTraveler = UserInfo.isTraveler(StringUtils2.orDefault(voyageInfo.optString("role"), "traveler"));
                        isConfirmed = VoyageQueries.isConfirmed(voyageInfo.optString("booking_status"));

                        if(!isTraveler && isConfirmed)
                        {
                            EventIntentService.start(context, 10);
                            EventIntentService.start(context, 12);
                            EventIntentService.schedule(context, voyageIdentity);
                            EventIntentService.start(context, 11);
                        }

                        AppSyncLauncher.startSyncAction(context, 455);

                        WorldAwareWorker.start();
                    }
                    else
                    {
                        // - Update profile info
                        JSONObject voyageInfo = new JSONObject((String) response.body).optJSONObject("voyage");
                        needRestartLocator = VoyageQueries.updateVoyageFromJson(voyageIdentity, voyageInfo, db);

                        TrackingLauncher.applyVoyageUpdate(voyageIdentity, voyageInfo, false, locationTask, db);

                        isTraveler = UserInfo.isTraveler(StringUtils2.orDefault(voyageInfo.optString("role"), "traveler"));
                        // - BEGIN: Schedule alarms updates
                        isConfirmed = VoyageQueries.isConfirmed(trip.bookingStatus);
                        if(!isTraveler)
                        {
                            // For non-travelers this overrides the result of updateVoyageFromJson.
                            // Travelers keep that result unchanged.
                            if(isConfirmed && (needRestartLocator || !NetworkUtils.isWifiConnected(context) || !GrantUtils.hasAllLocations(context)
                                    || VoyageQueries.isOfflineAllowed(voyageIdentity, db)))
                            {
                                needRestartLocator = true;
                            } else {
                                needRestartLocator = false;
                            }

                            rescheduleIfChanged(context, voyageIdentity, db, voyageInfo);
                        }
                        // - END: Schedule alarms updates
                    }

                    // Both branches above either assign isTraveler and isConfirmed or return, so
                    // both are always set here.
                    if(!isTraveler)
                    {
                        AlarmQueries.resetAlarms(db);
                        LocationWorker.schedule(context);
                    }

                    VoyageQueries.touchUserUpdate(voyageIdentity, db);

                    // - BEGIN: Starting necessary services
                    if(!isTraveler && isConfirmed)
                    {
                        // When the trip is locked and access was not revoked, tracking is switched
                        // off. Otherwise tracking is set only after a revocation or a forced
                        // folder sync, and only while location is not off.
                        if(!isRevoked && TripQueries.isLocked(db))
                        {
                            TrackingLauncher.setTracking(context, false);
                        }
                        else if((isRevoked || forceFoldersSync) && !trip.isLocationOff())
                        {
                            TrackingLauncher.setTracking(context, refreshFlightChecking);
                        }
                    }
                    // - END: Start necessary services
                }
                else
                {
                    boolean withoutError = response != null && !response.isError();

                    // A lastSyncSeconds above 2 means an earlier sync happened. A failed reply
                    // then ends quietly, with no error broadcast.
                    if(response != null && !refreshFlightChecking && trip.lastUpdate > 2 && !withoutError)
                    {
                        // Values used after the try block if this broadcast fails
                        offlineStatus = -1;
                        refreshLocatorJobs = false;
                        service.broadcastIntent(appIntent, 122, 16);
                        return;
                    }

                    // A null response also lands here, because withoutError is false for it.
                    if(!withoutError)
                    {
                        if(service != null)
                        {
                            service.broadcastIntent(appIntent, 121121, 16);
                        }
                        return;
                    }

                    // This is reached only by a non-null, unsuccessful response that has no error.
                    sendSyncStatus(service);
                    return;
                }
            }

        } catch(Throwable t) {
            ErrorLogger.log(t, false);

        } finally {
            // The finally block runs on every exit, including the early returns and caught
            // exceptions, so the job is always cancelled and rescheduled after being stopped at
            // the start.
            TravelJobService.cancelJob(context);
            TravelJobService.scheduleJob(context);
        }

        // A successful sync that was triggered only by age, with no pending flag, reports status
        // -1 and skips the locator refresh.
        if(!refreshFlightChecking && isProfileUpdateRequired && !forceUpdate) {
            offlineStatus = -1;
            refreshLocatorJobs = false;
        }
        // When offlineStatus is 0, both the trip re-read and the tracking refresh are skipped.
        if(needRestartLocator && locationTask.isActive() && offlineStatus != 0) {
            trip = VoyageQueries.applyTrackingState(VoyageQueries.getMainTripInfo(db), db);
        }
        if(refreshLocatorJobs && locationTask.isActive() && offlineStatus != 0) {
            TrackingLauncher.refreshTracking(context, trip);
        }

        // The checks are taken in order: sleep mode wins over restart, and restart wins over a
        // missing fine-location permission. The permission check applies only when location is not
        // turned off.
        int offlineFlightModeNotFb;
        if(trip != null && trip.sleepMode)
        {
            offlineFlightModeNotFb = 554;
        }
        else if(trip != null && trip.restarted)
        {
            offlineFlightModeNotFb = 5545;
        }
        else if(!GrantUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                && (trip == null || !trip.isLocationOff()))
        {
            // Location permission not granted
            offlineFlightModeNotFb = 55456;
        }
        else
        {
            offlineFlightModeNotFb = 502;
        }

        switch(offlineStatus) {
            case -1:
            {
                // The computed mode is used only when the locator needs a restart. Otherwise the
                // fixed code is sent.
                service.broadcastIntent(appIntent, needRestartLocator ? offlineFlightModeNotFb : 122, 16);
                return;
            }
            case 0:
            {
                service.broadcastIntent(appIntent, 125, 16);
                return;
            }
            case 502:
            {
                service.broadcastIntent(appIntent, needRestartLocator ? offlineFlightModeNotFb : 502, 16);
                return;
            }
            default:
                sendSyncStatus(service);
        }
    }

    /**
     * A null service makes this call a no-op.
     */
    private static void sendSyncStatus(AppSyncIntentService service)
    {
        if(service == null) return;

        service.broadcastIntent(appIntent, 121, 16);
    }

    public static void rescheduleIfChanged(Context context, int voyageIdentity, SqlDatabase db, JSONObject voyageInfo)
    {
        // The stored hash is kept per voyage.
        String settingsLnudKey = String.format(ApiConfig2.LOCALE, "SCHEDULE_LNUD_%d", voyageIdentity);
        // A missing key reads as 0, so any hash other than 0 counts as a change.
        long lnud = AppSettings.getInstance(db.context).getLong(settingsLnudKey, 0L);
        // This method only reads the stored hash. A mismatch sends the voyage event.
        long newlnud = AlarmQueries.computeHash(db.context, voyageIdentity, voyageInfo.optJSONArray("contextual_notifications"));
        if(newlnud != lnud) {
            // - Contextual notifications was changed. Reschedule them
            EventIntentService.schedule(context, voyageIdentity);
        }
    }

    public static void sendRefresh(Context context) {
        // These extras are written onto the shared intent and remain on it for later broadcasts.
        appIntent.putExtra("fbMode", 122);
        appIntent.putExtra("rq_code", 16);
        LocalBroadcastManager.getInstance(context).sendBroadcast(appIntent);
    }

    public static void sendVoyageUpdate(Context context, int voyageIdentity) {
        // A fresh intent is used here, so VOYAGE_ID does not end up on the shared instance.
        Intent appIntent = new Intent("ba7.com.globaltravel.app");
        appIntent.putExtra("fbMode", 8);
        appIntent.putExtra("VOYAGE_ID", voyageIdentity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(appIntent);
    }
}
