package com.velbevik.tools;

import android.content.Context;

/** State of the turn-by-turn guidance: destination, started flag and current step. */
public final class NavigationPrefs {

    private NavigationPrefs() {
    }

    public static void setDestination(final String destination, final Context context) {
        AppSettings.getInstance(context).putString("NAV_DESTINATION", destination);
    }

    public static void setNavigationStarted(final boolean started, final Context context) {
        AppSettings.getInstance(context).putBoolean("NAV_STARTED", started);
    }

    public static void setNavigationStep(final int step, final Context context) {
        AppSettings.getInstance(context).putInt("NAV_STEP", step);
    }
}
