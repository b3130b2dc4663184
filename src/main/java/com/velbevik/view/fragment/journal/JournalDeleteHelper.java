package com.velbevik.view.fragment.journal;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.GroupSync;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;

/**
 * Deletes a journal with its entries off the main thread, then tells the listener.
 */
final class JournalDeleteHelper {

    private JournalDeleteHelper() {
    }

    static void delete(final String journalKey, final JournalMainFragment.OnDeletedListener listener, final SqlDatabase db) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                GroupSync.deleteJournal(journalKey, db);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                if (listener != null) listener.onDeleted();
            }
        });
    }
}
