package com.velbevik.dao.services;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.trip.TripSyncHelper;

/**
 * Trip sync of action 11: succeeds only when TripSyncHelper.sync returns 1, as in action 12.
 */
final class RefreshVoyageTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;

    RefreshVoyageTask(final AppSyncIntentService owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.succeeded = TripSyncHelper.sync(DatabaseHelper.getDatabase(this.owner.getApplicationContext()), this.owner.getApplicationContext()) == 1;
    }
}
