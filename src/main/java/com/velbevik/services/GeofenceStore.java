package com.velbevik.services;

import android.content.Context;

import com.google.android.gms.location.LocationServices;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.NotificationQueries;
import com.velbevik.tools.ErrorLogger;

import java.util.List;

/**
 * The geofences the app registered: their request ids are the skus of the stored "geofence"
 * notification records.
 */
public class GeofenceStore {
    private final Context context;

    public GeofenceStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<String> getRequestIds() {
        return NotificationQueries.getGeofenceIds(DatabaseHelper.getInstance(context));
    }

    /**
     * Removes the given fences from the geofencing client; the result is only logged. An empty or
     * null list removes nothing.
     */
    public static void removeGeofences(List<String> requestIds, Context context) {
        if (requestIds == null || requestIds.isEmpty()) return;
        try {
            LocationServices.getGeofencingClient(context).removeGeofences(requestIds)
                    .addOnSuccessListener(GeofenceSuccessListener.INSTANCE)
                    .addOnFailureListener(new GeofenceFailureListener(context));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }
}
