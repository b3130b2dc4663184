/*
 * Runnable that passes its AppSyncIntentService to the static AppSyncIntentService.handleTimeout
 * when run.
 */
package com.velbevik.dao.services;

final class TimeoutRunnable implements Runnable {
    private final AppSyncIntentService appSyncService;

    public TimeoutRunnable(AppSyncIntentService service) {
        this.appSyncService = service;
    }

    @Override
    public final void run() {
        AppSyncIntentService.handleTimeout(appSyncService);
    }
}
