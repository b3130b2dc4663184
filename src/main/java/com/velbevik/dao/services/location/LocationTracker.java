package com.velbevik.dao.services.location;

import android.content.Context;

import com.velbevik.tools.AppSettings;

/**
 * Whether geofence tracking is on; turned on by LocationService.startGeofenceTracking and off when
 * the geofences are cleared.
 */
public final class LocationTracker {
    static final String KEY = "GEOFENCE_TRACKING";

    public static void setEnabled(Context context, boolean enabled) {
        AppSettings.getInstance(context).putBoolean(KEY, enabled);
    }
}
