/*
 * Syncs trip documents for action 16 when DL_DOCUMENT is set, by calling
 * TripDataLoader.syncDocuments twice on the shared database, first with false and then with true.
 * It never changes succeeded, so it always counts as successful.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.sync.TripDataLoader;

final class SyncDocumentsTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;

    SyncDocumentsTask(final AppSyncIntentService owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public final void run() {
        TripDataLoader.syncDocuments(false, this.owner, DatabaseHelper.getDatabase(this.owner.getApplicationContext()));
        TripDataLoader.syncDocuments(true, this.owner, DatabaseHelper.getDatabase(this.owner.getApplicationContext()));
    }
}
