package com.velbevik.view.fragment.journal;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.database.media.MediaImportRequest;

/**
 * Builds media import requests tied to the local id of the group returned by
 * GroupSync.getOrCreate.
 */
public final class JournalUriHelper {

    /**
     * The two builders differ only in the integer given to MediaImportRequest: 7 here, 1 in
     * buildOpenTask. Everything else, including both false flags, is identical.
     */
    public static MediaImportRequest buildImportTask(Uri uri, Activity activity) {
        Context context1 = activity.getApplicationContext();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context1);
        MediaImportRequest uriTaskBuilder = new MediaImportRequest(
                uri, 7, GroupSync.getOrCreate(true, databaseHelper).localId, activity);
        return JournalEntryDao.prepareImport(uriTaskBuilder, uri, false, false, databaseHelper, activity);
    }

    public static MediaImportRequest buildOpenTask(Uri uri, Activity activity) {
        Context context1 = activity.getApplicationContext();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context1);
        MediaImportRequest uriTaskBuilder = new MediaImportRequest(
                uri, 1, GroupSync.getOrCreate(true, databaseHelper).localId, activity);
        return JournalEntryDao.prepareImport(uriTaskBuilder, uri, false, false, databaseHelper, activity);
    }
}
