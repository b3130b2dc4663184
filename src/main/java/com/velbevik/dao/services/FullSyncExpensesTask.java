/*
 * Runs an expense sync with a FullSyncExpensesListener when the trip sync action has DL_EXPENSE
 * set, then announces it with an fbMode 8 broadcast on the owner's statusIntent.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.services.sync.ExpenseSync;
import com.velbevik.tools.ErrorLogger;

final class FullSyncExpensesTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;
    
    FullSyncExpensesTask(final AppSyncIntentService owner, final String name) {
        super(name);
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        try {
            ExpenseSync.syncExpenses(this.owner.getApplicationContext(), new FullSyncExpensesListener(this));
            // Sent whenever syncExpenses returns without throwing and, unlike broadcastIntent,
            // regardless of running; an exception skips it, but the task still reports success.
            this.owner.statusIntent.putExtra("fbMode", 8);
            this.owner.sendBroadcast(this.owner.statusIntent);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        this.succeeded = true;
    }
}
