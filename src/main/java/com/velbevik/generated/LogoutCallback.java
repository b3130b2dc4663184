package com.velbevik.generated;

import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.TripUtils;

import io.smooch.core.SmoochCallback;

/** Generic Smooch callback that logs a non-fatal error if the SDK returned one. */
final class LogoutCallback implements SmoochCallback {
    public static final LogoutCallback INSTANCE = new LogoutCallback();

    public LogoutCallback() {
    }

    @Override
    public final void run(SmoochCallback.Response response) {
        // Tolerates a null response. The second log argument is the negated TripUtils flag, the
        // opposite of what LogErrorCallback passes.
        if (response != null && response.getError() != null) {
            ErrorLogger.log(new Exception(response.getError()), !TripUtils.isAfterMay10Cutoff2020());
        }
    }
}
