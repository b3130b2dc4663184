package com.velbevik.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
public final class GrantUtils {

    private GrantUtils() {
    }

    public static boolean hasPermission(final Context context, final String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Fine or coarse location. */
    public static boolean hasForegroundGrant(final Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Location while the app is in the background (implied by the foreground grant before Android 10). */
    public static boolean hasBackgroundLocationPermission(final Context context) {
        return Build.VERSION.SDK_INT < 29 ? hasForegroundGrant(context)
                : hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean hasAllLocations(final Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && hasBackgroundLocationPermission(context);
    }

    public static boolean allGranted(final int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
