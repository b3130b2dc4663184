package com.velbevik.tools;

import android.content.Context;
import android.util.Log;

import com.velbevik.database.Currency2;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Random;

/**
 * Process-wide cache of values derived from the selected guide, the language and the settings
 * (formats, currencies, unit flag), plus a few debug trace hooks. refresh() drops what depends
 * on the selected guide or trip; clear() drops everything.
 */
public final class DebugLog {

    private static final String TAG = "DebugLog";
    public static final Random random = new Random();

    private static DebugLog instance;
    /** Set for group trips and group voyages. */
    private static boolean groupEnabled;

    /** Metric distance unit, read from the settings on refresh. */
    public boolean enabled;
    public boolean cityAreasEnabled;
    public Object cache;
    public Currency2 selectedCurrency;
    public Currency2 currentCurrency;
    public DateFormat dateFormat, timeFormat, dateTimeFormat;
    public NumberFormat currencyFormat, priceFormat;
    private boolean loaded;

    private DebugLog() {
    }

    public static synchronized DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }
        return instance;
    }

    public static DebugLog getInstance(final Context context) {
        final DebugLog d = getInstance();
        if (context != null && !d.loaded) {
            d.refresh(context);
        }
        return d;
    }

    /** Drops the guide-dependent caches and re-reads the settings flags. */
    public void refresh(final Context context) {
        cache = null;
        selectedCurrency = null;
        currentCurrency = null;
        currencyFormat = null;
        priceFormat = null;
        enabled = AppSettings.isMetricDistance(context);
        loaded = true;
    }

    public static synchronized void clear() {
        instance = null;
    }

    /** Drops the cached formats. */
    public static void flush() {
        final DebugLog d = getInstance();
        d.dateFormat = d.timeFormat = d.dateTimeFormat = null;
        d.currencyFormat = d.priceFormat = null;
    }

    public static boolean isEnabled() {
        return groupEnabled;
    }

    public static void setEnabled(final boolean enabled) {
        groupEnabled = enabled;
    }

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log() {
        trace("log");
    }

    public static void logStart() {
        trace("start");
    }

    public static void logSync() {
        trace("sync");
    }

    public static void onTokenRefresh() {
        trace("token refresh");
    }

    public static void trace() {
        trace("trace");
    }

    private static void trace(final String what) {
        if (isDebug()) {
            final StackTraceElement[] st = new Throwable().getStackTrace();
            Log.d(TAG, what + " at " + (st.length > 2 ? st[2] : "?"));
        }
    }
}
