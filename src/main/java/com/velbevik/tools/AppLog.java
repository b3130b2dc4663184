package com.velbevik.tools;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Breadcrumbs for crash reports (screens shown, account calls, download steps), also in logcat. */
public final class AppLog {

    private static final String TAG = "AppLog";

    private AppLog() {
    }

    private static void breadcrumb(final String msg) {
        try {
            FirebaseCrashlytics.getInstance().log(msg);
        } catch (Throwable ignored) {
            // no crash reporter (Firebase not initialised)
        }
    }

    /** A screen was shown. */
    public static void d(final String screen) {
        Log.d(TAG, screen);
        breadcrumb("screen " + screen);
    }

    public static void log(final String msg) {
        Log.i(TAG, msg);
        breadcrumb(msg);
    }

    public static void logWarning(final String msg) {
        Log.w(TAG, msg);
        breadcrumb("warning " + msg);
    }

    /** Outcome of one download step. */
    public static void log(final String step, final boolean ok, final String task, final String detail, final Context context) {
        log(step + (ok ? " ok" : " failed") + " [" + task + "]" + (StringUtils2.isEmpty(detail) ? "" : " " + detail));
    }

    public static void logLogin(final String mode, final int statusCode) {
        log("login " + mode + " " + statusCode);
    }

    public static void logResend(final int statusCode) {
        log("resend confirmation " + statusCode);
    }

    public static void logReset(final int statusCode) {
        log("reset password " + statusCode);
    }
}
