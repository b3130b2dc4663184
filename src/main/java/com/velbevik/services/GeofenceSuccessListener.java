package com.velbevik.services;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success callback of a geofence removal: the fences are gone and there is nothing left to do.
 */
public enum GeofenceSuccessListener implements OnSuccessListener<Void> {
    INSTANCE;

    @Override
    public void onSuccess(Void result) {
    }
}
