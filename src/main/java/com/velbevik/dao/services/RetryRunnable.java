/*
 * Runnable that passes its AppSyncIntentService to the static AppSyncIntentService.handleRetry
 * when run.
 */
package com.velbevik.dao.services;

final class RetryRunnable implements Runnable {
    private final AppSyncIntentService appSyncService;

    public RetryRunnable(AppSyncIntentService service) {
        this.appSyncService = service;
    }

    @Override
    public final void run() {
        AppSyncIntentService.handleRetry(appSyncService);
    }
}
