/*
 * Runs the trip sync that action 16 always queues first, passing SyncHandler the owner in two
 * argument positions plus the voy_id1, FORCE_DL and FORCE_DL_ALL_GUIDE extras, each false when
 * absent. It never sets succeeded, so it counts as successful and the optional tasks after it run.
 */
package com.velbevik.dao.services;

import android.content.Intent;

import com.velbevik.dao.services.sync.SyncHandler;

final class SyncTripTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;
    final Intent intent;

    SyncTripTask(final AppSyncIntentService owner, final String name, final Intent intent) {
        super(name);
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public final void run() {
        SyncHandler.runSync(this.owner, this.owner, this.owner.getApplicationContext(), this.intent.getBooleanExtra("voy_id1", false), this.intent.getBooleanExtra("FORCE_DL", false), this.intent.getBooleanExtra("FORCE_DL_ALL_GUIDE", false));
    }
}
