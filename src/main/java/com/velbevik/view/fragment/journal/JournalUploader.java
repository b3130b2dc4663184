package com.velbevik.view.fragment.journal;

import android.content.Context;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.AppSyncIntentService;
import com.velbevik.dao.services.sync.JournalSync;

/**
 * Queues the journal uploads of sync action 110 on the sync service.
 */
public final class JournalUploader {

    /** Sends pending journal changes and re-fetches the journal. */
    public static void uploadEntries(final AppSyncIntentService service) {
        service.enqueueTask(new AppSyncIntentService.Task2("") {
            @Override
            public final void run() {
                JournalSync.runSync(true, false, service.getApplicationContext());
            }
        });
    }

    /** Uploads the pictures and videos of local entries still waiting and drops the uploaded ones. */
    public static void uploadPictures(final AppSyncIntentService service) {
        service.enqueueTask(new AppSyncIntentService.Task2("") {
            @Override
            public final void run() {
                final Context context = service.getApplicationContext();
                succeeded = JournalSync.cleanJournalEntries(context, DatabaseHelper.getInstance(context));
            }
        });
    }
}
