package com.velbevik.services;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.velbevik.tools.ErrorLogger;

/**
 * Failure callback of a geofence removal: the error is logged; the local cleanup runs anyway.
 */
public class GeofenceFailureListener implements OnFailureListener {
    /** The context is taken for the callers' form; logging needs none. */
    public GeofenceFailureListener(Context context) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        ErrorLogger.log(e, false);
    }
}
