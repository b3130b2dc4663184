package com.velbevik.dao.services.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Location checks shared by the screens and services.
 */
public final class LocationUtils {

    /** True when the device's location (GPS or network provider) is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** A real coordinate: within range and not the 0,0 placeholder. */
    public static boolean isValid(double latitude, double longitude) {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180 && !(latitude == 0 && longitude == 0);
    }

    /** The latest last known location of the enabled providers, null when none (or no permission). */
    @SuppressWarnings("MissingPermission")
    public static Location lastLocation(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                final Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
