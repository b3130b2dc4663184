package com.velbevik.tools;

import android.os.Looper;
import android.util.Log;

import com.velbevik.model.TripAction;

/** App-wide state: online mode and the action of the guide list being opened. */
public final class AppState {

    private static final AppState instance = new AppState();
    private static volatile boolean online = true;

    public TripAction tripAction = TripAction.GUIDE;

    private AppState() {
    }

    public static AppState getInstance() {
        return instance;
    }

    /** Sets the online mode and returns it. */
    public static boolean setOnline(final boolean isOnline) {
        online = isOnline;
        return isOnline;
    }

    /** Logs database work started on the main thread. */
    public static void checkWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("AppState", "database read on the main thread", new Throwable());
        }
    }
}
