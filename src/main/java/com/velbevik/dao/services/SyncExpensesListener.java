package com.velbevik.dao.services;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.velbevik.tools.ErrorLogger;

/**
 * Told by ExpenseSync when the expense fetch fails; reports it as a failed result (121).
 */
final class SyncExpensesListener implements TransferListener
{
    final SyncExpensesTask task;

    SyncExpensesListener(final SyncExpensesTask task) {
        this.task = task;
    }

    @Override
    public final void onStateChanged(final int id, final TransferState state) {
    }

    @Override
    public final void onProgressChanged(final int id, final long bytesCurrent, final long bytesTotal) {
    }

    @Override
    public final void onError(final int id, final Exception ex) {
        if (ex != null) {
            ErrorLogger.log(ex, false);
        }
        this.task.owner.broadcastAction(121, 8);
    }
}
