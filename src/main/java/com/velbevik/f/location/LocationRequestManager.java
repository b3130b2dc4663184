package com.velbevik.f.location;

import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.velbevik.dao.services.location.FragmentFinder;
import com.velbevik.dao.services.location.LocationService;
import com.velbevik.offline.ActivityLauncher;

import java.util.ArrayList;

/**
 * Singleton that requests locations and reports the results to the
 * requesting owner when it implements {@link LocationCallback}.
 */
public final class LocationRequestManager {

    /**
     * Callback interface for location requests managed by this manager.
     */
    public interface LocationCallback {

        /**
         * Called when the requested location was fetched.
         */
        void onLocationReceived(int requestId, Location location);

        /**
         * Called when the location permission was denied.
         */
        void onPermissionDenied(int requestId);

        /**
         * Called when an intermediate location is received.
         */
        void onLocationUpdated(final int requestId, Location loc);

        void onLocationPermissionRefused(int requestId);

        /**
         * Called when requesting the location failed.
         */
        void onLocationFailed(int requestId);

        void onLocationPermissionGranted(int requestId);
    }

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static LocationRequestManager instance;

    /**
     * Every id ever passed to requestLocation, each kept once and never removed, so
     * onActivityResult and resumeRequest can repeat any of them later.
     */
    private ArrayList<Integer> requestedIds = new ArrayList<>();

    /**
     * Creates a new request manager instance or gets an existing one.
     */
    public static LocationRequestManager getInstance() {
        if (instance == null) {
            instance = new LocationRequestManager();
        }
        return instance;
    }

    private LocationRequestManager() {
    }

    /**
     * Repeats a known location request after an activity result.
     *
     * @param requestCode the request code of the result; for 703 the original
     *                    request code is read from the intent
     */
    public final void onActivityResult(int requestCode, Intent data, LifecycleOwner owner) {
        // Results with code 703 carry the original request id in "request_parent_code"; a missing
        // extra reads as -1 and is repeated only if -1 was once used as an id.
        if (requestCode == 703) {
            if (data == null) {
                return;
            }

            // Request the location again with the original request code
            int requestCodeFromIntent = data.getIntExtra("request_parent_code", -1);
            if (requestedIds.contains(requestCodeFromIntent)) {
                // Repeats always use started, no wait, GPS search and strict mode, whatever flags
                // the first request had.
                requestLocation(requestCodeFromIntent, true, false, true, true, owner);
            }
        } else {
            if (requestedIds.contains(requestCode)) {
                requestLocation(requestCode, true, false, true, true, owner);
            }
        }
    }

    /**
     * Requests a location and calls the matching callback of the owner
     * once the request is finished.
     *
     * @param requestId id of this request, passed back to the callbacks
     */
    public final void requestLocation(final int requestId, boolean started, boolean wait, boolean searchGps, boolean strict, final LifecycleOwner owner) {
        // The contains check keeps repeats from adding the same id again.
        if (!requestedIds.contains(requestId)) {
            requestedIds.add(requestId);
        }

        FragmentFinder.findLocation(requestId, started, wait, searchGps, strict, new LocationService.LocationListener() {
            @Override
            public void onLocationUpdate(Location location) {
                // An owner that does not implement LocationCallback still starts the request but
                // is never told of any result.
                if (owner instanceof LocationCallback) {
                    ((LocationCallback) owner).onLocationUpdated(requestId, location);
                }
            }

            @Override
            public void onSuccess(final Object res) {
                // The success result must be a Location, or this cast throws.
                Location location = (Location) res;
                // Only the final location is dropped when the owner's activity is missing or
                // finishing; updates, failures and denials are forwarded without that check.
                FragmentActivity activity = ActivityLauncher.getActivity(owner);
                if (activity != null && !activity.isFinishing()) {
                    if (owner instanceof LocationCallback) {
                        ((LocationCallback) owner).onLocationReceived(requestId, location);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (owner instanceof LocationCallback) {
                    ((LocationCallback) owner).onLocationFailed(requestId);
                }
            }

            @Override
            public void onPermissionDenied() {
                if (owner instanceof LocationCallback) {
                    ((LocationCallback) owner).onPermissionDenied(requestId);
                }
            }
        }, owner);
    }

    /**
     * Repeats a location request that was requested before.
     */
    public final void resumeRequest(int requestId, final LifecycleOwner owner) {
        // Ids that were never passed to requestLocation are ignored.
        if (requestedIds.contains(requestId)) {
            requestLocation(requestId, true, false, true, true, owner);
        }
    }
}
