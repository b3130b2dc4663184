package com.velbevik.dao.services.worldaware;

/**
 * Risk-alert updates of the voyage from the WorldAware service. The alerts themselves arrive as
 * pushes (MyFcmListenerService, risk_alert); the worker only records that they were asked for, so
 * a reschedule after the alarms were reset (ReceiverScheduler) applies to a started worker only.
 */
public final class WorldAwareWorker {
    private static boolean started;

    public static void start() {
        started = true;
    }

    public static void reschedule() {
        if (started) {
            start();
        }
    }
}
