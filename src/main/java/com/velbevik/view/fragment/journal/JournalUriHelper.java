package com.velbevik.view.fragment.journal;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupSync;
import com.velbevik.database.JournalEntryDao;
import com.velbevik.database.model.JournalEntry;

/**
 * Imports picked media as entries of the group returned by GroupSync.getOrCreate, tied to its
 * local id.
 */
public final class JournalUriHelper {

    /**
     * The two imports differ only in the integer given to JournalEntry: 7 (video) here, 1
     * (picture) in importPhoto. Everything else, including both false flags, is identical.
     */
    public static JournalEntry importVideo(Uri uri, Activity activity) {
        Context context1 = activity.getApplicationContext();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context1);
        JournalEntry uriTaskBuilder = new JournalEntry(
                uri, 7, GroupSync.getOrCreate(true, databaseHelper).id, activity);
        return JournalEntryDao.save(uriTaskBuilder, uri, false, false, databaseHelper, activity);
    }

    public static JournalEntry importPhoto(Uri uri, Activity activity) {
        Context context1 = activity.getApplicationContext();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context1);
        JournalEntry uriTaskBuilder = new JournalEntry(
                uri, 1, GroupSync.getOrCreate(true, databaseHelper).id, activity);
        return JournalEntryDao.save(uriTaskBuilder, uri, false, false, databaseHelper, activity);
    }
}
