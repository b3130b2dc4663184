package com.velbevik.database;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.velbevik.api.TripApi;
import com.velbevik.dao.SqlDatabase;

/** Sends the device's position to the trip service for the traveller tracking of the main voyage. */
public final class LocationSync {

    private LocationSync() {
    }

    /** Sends the newest last-known position (GPS or network), when location access is granted. */
    public static void syncLocations(SqlDatabase db) {
        Context context = db.context;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            TripApi.sendLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), best.getTime(), context);
        }
    }
}
