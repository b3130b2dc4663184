package com.velbevik.generated;

import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.TripUtils;

import io.smooch.core.SmoochCallback;

/**
 * Generic Smooch callback that logs a non-fatal error if the SDK returned
 * one.
 */
public final class LogErrorCallback implements SmoochCallback {
    public static final LogErrorCallback INSTANCE = new LogErrorCallback();

    @Override
    public final void run(SmoochCallback.Response response) {
        // Unlike LogoutCallback, a null response is not checked here. The TripUtils flag is passed
        // to the log as is.
        if (response.getError() != null) {
            ErrorLogger.log(new Exception(response.getError()), TripUtils.isAfterMay10Cutoff2020());
        }
    }
}
