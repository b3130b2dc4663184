package com.velbevik.tools;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logs a caught error; when {@code report} is true it is also sent to the crash reporter
 * (with the optional context text as a log line before it).
 */
public final class ErrorLogger {

    private static final String TAG = "mTrip";

    private ErrorLogger() {
    }

    public static void log(final Throwable t, final boolean report) {
        log(t, report, null);
    }

    public static void log(final Throwable t, final boolean report, final String info) {
        Log.e(TAG, info == null ? String.valueOf(t) : info, t);
        if (!report || t == null) {
            return;
        }
        try {
            final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (info != null) {
                crashlytics.log(info);
            }
            crashlytics.recordException(t);
        } catch (Throwable ignored) {
            // no crash reporter (Firebase not initialised)
        }
    }
}
