package com.velbevik.dao.services.location;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.velbevik.offline.ActivityLauncher;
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
     * Requests the location for the owner. Without the permission, it is asked for under the
     * request id (the answer comes back through PermissionResultHandler), or the listener gets
     * onPermissionDenied when the owner can't ask; with location switched off, onFailure. Unless
     * strict, a known last location answers at once when not asked to wait; otherwise the next fix
     * is awaited (from GPS when searchGps and it is on).
     */
    public static void findLocation(final int requestId, boolean started, boolean wait, boolean searchGps, boolean strict, final LocationService.LocationListener listener, Object owner) {
        final Context context = findContext(owner);
        if (context == null) {
            listener.onFailure();
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (owner instanceof LifecycleOwner && ActivityLauncher.getActivity((LifecycleOwner) owner) != null) {
                ActivityLauncher.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestId, (LifecycleOwner) owner);
            } else {
                listener.onPermissionDenied();
            }
            return;
        }
        if (!LocationUtils.isLocationEnabled(context)) {
            listener.onFailure();
            return;
        }
        try {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            final boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!strict && !wait) {
                Location last = gps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
                if (last == null && network) {
                    last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (last != null) {
                    listener.onSuccess(last);
                    return;
                }
            }
            final String provider = gps && (searchGps || !network) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            manager.requestSingleUpdate(provider, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdate(location);
                    listener.onSuccess(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            listener.onFailure();
        }
    }

    /**
     * Checks that location is switched on with high accuracy. Satisfied (GPS on): onRequestGranted.
     * Else Play services is asked and, when showResolution, its dialog opens under 703 (answered in
     * onGpsActivated), otherwise onRequestDenied.
     */
    public static void checkLocationSettings(final int requestCode, final boolean showResolution, final BaseFragment owner) {
        if (owner.getActivity() == null) {
            return;
        }
        LocationManager manager = (LocationManager) owner.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            owner.onRequestGranted(requestCode);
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
