package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velbevik.NavigationHelper;
import com.velbevik.f.location.LocationRequestManager;
import com.velbevik.permissions.PermissionResultHandler;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.DialogListener;

/**
 * Base of the app's fragments. Dialog answers, permission results and location results for the
 * requests it starts come back to it; subclasses override the on* hooks they need.
 */
public class BaseFragment extends Fragment implements DialogListener, LocationRequestManager.LocationCallback {

    public AppSettings settings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settings = AppSettings.getInstance(context.getApplicationContext());
    }

    /** True once the fragment is leaving or its activity is gone or finishing. */
    public boolean isInactive() {
        FragmentActivity a = getActivity();
        return a == null || a.isFinishing() || !isAdded() || isRemoving() || isDetached();
    }

    /** The activity's fragment manager, where screen-wide dialogs go. */
    public final FragmentManager getHostFragmentManager() {
        FragmentActivity a = getActivity();
        return a == null ? null : a.getSupportFragmentManager();
    }

    public final void showProgress(int id) {
        if (getActivity() instanceof BaseMtripActivity) ((BaseMtripActivity) getActivity()).showProgress(id);
    }

    public final void hideProgress(int id) {
        if (getActivity() instanceof BaseMtripActivity) ((BaseMtripActivity) getActivity()).hideProgress(id);
    }

    public final boolean checkInternetConnection(int idResMsg) {
        return ((BaseMtripActivity) getActivity()).checkInternetConnection(idResMsg);
    }

    public final void handleAction(int actionId) {
        ((BaseMtripActivity) getActivity()).handleAction(actionId);
    }

    /** Ends the wait under that id. */
    public final void cancelAction(int id) {
        hideProgress(id);
    }

    public final void onUserInteraction() {
        if (getActivity() != null) getActivity().onUserInteraction();
    }

    public final void openUrl(String url) {
        if (getActivity() != null) NavigationHelper.openUrlInBrowser(url, getActivity());
    }

    /** Asks for the location under requestId; the result comes to onLocationFound / onLocationError. */
    public final void startRequest(int requestId, boolean searchGps, boolean strict) {
        LocationRequestManager.getInstance().requestLocation(requestId, true, false, searchGps, strict, this);
    }

    /** Returns true when the fragment consumed the back press. */
    public boolean handleBackPressed() {
        return false;
    }

    public void onRequestGranted(int requestCode) {
    }

    public void onRequestDenied(int requestCode) {
    }

    /** The location settings screen came back for the request. */
    public void onGpsActivated(int requestCode) {
    }

    public void onLocationFound(int requestCode, Location location) {
    }

    public void onLocationError(int requestCode, Location location) {
    }

    @Override
    public void onDialogPositiveClick(int idDialog, String tag, Object data) {
        PermissionResultHandler.handleRequestCode(idDialog, tag, this);
    }

    @Override
    public void onDialogNegativeClick(int idDialog, String tag, Object data) {
    }

    @Override
    public void onDialogCancel(int idDialog) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultHandler.onPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 703: location was switched on from the settings dialog; the request code rides in the
        // intent when the caller put it there.
        if (requestCode == 703 && resultCode == Activity.RESULT_OK)
            onGpsActivated(data != null ? data.getIntExtra("request_parent_code", -1) : -1);
        LocationRequestManager.getInstance().onActivityResult(requestCode, data, this);
    }

    // LocationRequestManager / PermissionResultHandler callbacks, turned into the hooks above.
    // After a granted permission (PermissionResultHandler), the location request that asked for it
    // runs again.

    @Override
    public final void onLocationReceived(int requestId, Location location) {
        onLocationFound(requestId, location);
    }

    @Override
    public final void onPermissionDenied(int requestId) {
        onRequestDenied(requestId);
    }

    @Override
    public final void onLocationUpdated(int requestId, Location loc) {
    }

    @Override
    public final void onLocationPermissionRefused(int requestId) {
        onRequestDenied(requestId);
    }

    @Override
    public final void onLocationFailed(int requestId) {
        onLocationError(requestId, null);
    }

    @Override
    public final void onLocationPermissionGranted(int requestId) {
        LocationRequestManager.getInstance().resumeRequest(requestId, this);
        onRequestGranted(requestId);
    }
}
