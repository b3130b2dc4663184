/*
 * Runs a journal sync for action 16 when DL_JOURNAL is set. It always passes true as the first
 * flag, where action 0 takes it from au_sync_j, and passes the dl_pic extra, which defaults to
 * false. succeeded stays true.
 */
package com.velbevik.dao.services;

import android.content.Intent;

import com.velbevik.dao.services.sync.JournalSync;

final class SyncJournalTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;
    final Intent intent;

    SyncJournalTask(final AppSyncIntentService owner, final String name, final Intent intent) {
        super(name);
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public final void run() {
        JournalSync.runSync(true, this.intent.getBooleanExtra("dl_pic", false), this.owner.getApplicationContext());
    }
}
