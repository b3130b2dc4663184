package com.velbevik.dao.services;

import com.velbevik.dao.services.sync.ExpenseSync;
import com.velbevik.tools.ErrorLogger;

final class SyncExpensesTask extends AppSyncIntentService.Task2
{
    final AppSyncIntentService owner;
    
    SyncExpensesTask(final AppSyncIntentService owner, final String name) {
        super(name);
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        try {
            ExpenseSync.syncExpenses(this.owner.getApplicationContext(), new SyncExpensesListener(this));
            // Sent straight through sendBroadcast, bypassing the running check, and only if
            // syncExpenses does not throw. Action 8 queues this task only when online.
            this.owner.statusIntent.putExtra("fbMode", 8);
            this.owner.sendBroadcast(this.owner.statusIntent);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        this.succeeded = true;
    }
}
