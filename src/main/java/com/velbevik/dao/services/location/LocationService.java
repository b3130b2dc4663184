package com.velbevik.dao.services.location;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.model.notification.NotificationRecord;
import com.velbevik.database.NotificationQueries;
import com.velbevik.database.VoyageQueries;
import com.velbevik.services.GeofenceFailureListener;
import com.velbevik.services.NotificationReceiver;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofences of the voyage notifications ("location" rows): registers them with the geofencing
 * client and receives their transitions, which NotificationReceiver turns into notifications.
 */
public class LocationService extends IntentService {
    private static final float GEOFENCE_RADIUS_METERS = 200f;

    /** Result of a location request made through FragmentFinder.findLocation. */
    public interface LocationListener {
        void onLocationUpdate(Location location);

        void onSuccess(Object result);

        void onFailure();

        void onPermissionDenied();
    }

    public LocationService() {
        super("LocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = intent == null ? null : GeofencingEvent.fromIntent(intent);
        if (event != null && !event.hasError()) {
            NotificationReceiver.handleGeofenceEvent(event, getApplicationContext());
        }
    }

    private static PendingIntent transitionIntent(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        return PendingIntent.getService(context, 0, new Intent(context, LocationService.class), flags);
    }

    private static boolean hasLocationGrant(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Registers the stored geofences of the voyage (alarm SCHEDUL.GEOFENCE). */
    public static void scheduleVoyage(int voyageId, Context context) {
        if (!hasLocationGrant(context)) {
            return;
        }
        try {
            final DatabaseHelper db = DatabaseHelper.getInstance(context);
            StringBuilder ids = new StringBuilder();
            for (String id : NotificationQueries.getVoyageGeofences(voyageId, db)) {
                ids.append(ids.length() > 0 ? "," : "").append(DatabaseUtils.sqlEscapeString(id));
            }
            final long now = System.currentTimeMillis();
            List<Geofence> fences = new ArrayList<>();
            for (NotificationRecord record : NotificationQueries.findGeofences(ids.toString(), db)) {
                JSONObject payload = new JSONObject(AppSettings.getInstance(context).getPlainValue(record.payload));
                fences.add(new Geofence.Builder()
                        .setRequestId(record.sku)
                        .setCircularRegion(payload.optDouble("latitude"), payload.optDouble("longitude"), GEOFENCE_RADIUS_METERS)
                        .setTransitionTypes(payload.optInt("transition_type", Geofence.GEOFENCE_TRANSITION_ENTER))
                        .setExpirationDuration(record.endMillis > now ? record.endMillis - now : Geofence.NEVER_EXPIRE)
                        .build());
            }
            if (fences.isEmpty()) {
                return;
            }
            LocationTracker.setEnabled(context, true);
            LocationServices.getGeofencingClient(context)
                    .addGeofences(new GeofencingRequest.Builder().addGeofences(fences).build(), transitionIntent(context))
                    .addOnFailureListener(new GeofenceFailureListener(context));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /** Removes every registered geofence (alarm SCHEDUL.GEOFENCE.off). */
    public static void stopAll(Context context) {
        try {
            LocationServices.getGeofencingClient(context).removeGeofences(transitionIntent(context));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        LocationTracker.setEnabled(context, false);
    }

    /** Starts geofence tracking for the main voyage: its next geofence alarms are scheduled. */
    public static void startGeofenceTracking(Context context) {
        try {
            LocationTracker.setEnabled(context, true);
            NotificationReceiver.scheduleNextGeofence(false, VoyageQueries.getMainVoyageId(DatabaseHelper.getInstance(context)), context, false);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /** Asks the fused provider for one fresh fix, so later reads of the last location are current. */
    public static void refreshLocation(Activity activity) {
        if (activity == null || !hasLocationGrant(activity)) {
            return;
        }
        try {
            LocationServices.getFusedLocationProviderClient(activity).requestLocationUpdates(
                    LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1),
                    new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult result) {
                        }
                    }, Looper.getMainLooper());
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }
}
