package com.velbevik.dao.services.location;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.fragment.BaseFragment;

/**
 * Finds the fragment manager and context of a screen (activity or fragment) and runs the location
 * requests and location-settings checks made for it.
 */
public final class FragmentFinder {

    /** The fragment manager a dialog of this owner goes to; null when there is none. */
    public static FragmentManager findFragmentManager(Object owner) {
        if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            return fragment.isAdded() ? fragment.getChildFragmentManager() : null;
        }
        if (owner instanceof FragmentActivity) {
            return ((FragmentActivity) owner).getSupportFragmentManager();
        }
        return null;
    }

    private static Context findContext(Object owner) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getContext();
        }
        return owner instanceof Context ? (Context) owner : null;
    }

    /**
     * Requests the location for the owner. Without the permission the listener gets
     * onPermissionDenied, with location switched off onFailure. Unless strict, a known last
     * location answers at once when not asked to wait; otherwise one fresh fix is requested (GPS
     * accuracy when searchGps).
     */
    public static void findLocation(final int requestId, boolean started, boolean wait, boolean searchGps, boolean strict, final LocationService.LocationListener listener, Object owner) {
        final Context context = findContext(owner);
        if (context == null) {
            listener.onFailure();
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionDenied();
            return;
        }
        if (!LocationUtils.isLocationEnabled(context)) {
            listener.onFailure();
            return;
        }
        try {
            if (!strict && !wait) {
                LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnCompleteListener(task -> {
                    Location last = task.isSuccessful() ? task.getResult() : null;
                    if (last != null) {
                        listener.onSuccess(last);
                    } else {
                        requestFix(context, searchGps, listener);
                    }
                });
            } else {
                requestFix(context, searchGps, listener);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            listener.onFailure();
        }
    }

    private static void requestFix(Context context, boolean searchGps, final LocationService.LocationListener listener) {
        LocationRequest request = LocationRequest.create().setNumUpdates(1)
                .setPriority(searchGps ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                listener.onLocationUpdate(location);
                listener.onSuccess(location);
            }
        }, Looper.getMainLooper()).addOnFailureListener(e -> listener.onFailure());
    }

    /**
     * Checks that location is switched on with high accuracy. Satisfied: onRequestGranted. Else,
     * when showResolution, the system dialog opens under 703 (answered in onGpsActivated), otherwise
     * onRequestDenied.
     */
    public static void checkLocationSettings(final int requestCode, final boolean showResolution, final BaseFragment owner) {
        if (owner.getActivity() == null) {
            return;
        }
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)).build();
        LocationServices.getSettingsClient(owner.getActivity()).checkLocationSettings(request)
                .addOnSuccessListener(response -> owner.onRequestGranted(requestCode))
                .addOnFailureListener(e -> {
                    if (showResolution && e instanceof ResolvableApiException) {
                        try {
                            owner.startIntentSenderForResult(((ResolvableApiException) e).getResolution().getIntentSender(), 703, null, 0, 0, 0, null);
                            return;
                        } catch (IntentSender.SendIntentException ex) {
                            ErrorLogger.log(ex, false);
                        }
                    }
                    owner.onRequestDenied(requestCode);
                });
    }
}
