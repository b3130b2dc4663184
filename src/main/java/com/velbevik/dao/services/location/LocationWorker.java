package com.velbevik.dao.services.location;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.velbevik.api.TripApi;
import com.velbevik.tools.ErrorLogger;

import java.util.concurrent.TimeUnit;

/**
 * Periodic job that sends the traveler's last known location to the trip service.
 */
public class LocationWorker extends JobService {
    /** Tracking goes on this long after the end date of the voyage. */
    public static final long TRACKING_EXTRA_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final int JOB_ID = 1268936;

    /** Schedules the periodic job, replacing one already scheduled. */
    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, LocationWorker.class))
                .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Context context = getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnCompleteListener(task -> {
                final Location location = task.isSuccessful() ? task.getResult() : null;
                if (location == null) {
                    jobFinished(params, false);
                    return;
                }
                new Thread(() -> {
                    TripApi.sendLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime(), context);
                    jobFinished(params, false);
                }).start();
            });
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
