package com.velbevik.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * Starts activities and asks for permissions from an owner that is either a Fragment or an
 * Activity, so results come back to that owner.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static FragmentActivity getActivity(final LifecycleOwner owner) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getActivity();
        }
        return owner instanceof FragmentActivity ? (FragmentActivity) owner : null;
    }

    public static Context getContext(final LifecycleOwner owner) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getContext();
        }
        return owner instanceof Context ? (Context) owner : null;
    }

    /** Device part of the settings key material. */
    public static String getIdentifier(final Context context) {
        return Build.MANUFACTURER + Build.MODEL;
    }

    /** True when the permission was refused before and may still be explained to the user. */
    public static boolean shouldShowRationale(final String permission, final LifecycleOwner owner) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).shouldShowRequestPermissionRationale(permission);
        }
        final Activity a = getActivity(owner);
        return a != null && ActivityCompat.shouldShowRequestPermissionRationale(a, permission);
    }

    @SuppressWarnings("deprecation")
    public static void requestPermissions(final String[] permissions, final int requestCode, final LifecycleOwner owner) {
        if (owner instanceof Fragment) {
            ((Fragment) owner).requestPermissions(permissions, requestCode);
        } else if (getActivity(owner) != null) {
            ActivityCompat.requestPermissions(getActivity(owner), permissions, requestCode);
        }
    }

    @SuppressWarnings("deprecation")
    public static void startForResult(final Intent intent, final int requestCode, final LifecycleOwner owner) {
        if (owner instanceof Fragment) {
            ((Fragment) owner).startActivityForResult(intent, requestCode);
        } else if (getActivity(owner) != null) {
            getActivity(owner).startActivityForResult(intent, requestCode);
        }
    }

    public static void startAction(final String action, final Uri uri, final Activity activity) {
        activity.startActivity(new Intent(action, uri));
    }
}
