package com.velbevik.dao.services;

import android.content.Context;

/**
 * Starts the background work of the selected trip: the periodic voyage sync job.
 */
public final class ServiceStarter {

    public static void start(Context context) {
        TravelJobService.scheduleJob(context);
    }
}
