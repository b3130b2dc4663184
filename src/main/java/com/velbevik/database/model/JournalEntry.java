package com.velbevik.database.model;

import android.app.Activity;
import android.net.Uri;

/**
 * A media (picture, kind 1, or video, kind 7) to add to a journal, given by its journal's local id
 * or key. After JournalEntryDao.save, id is the entry's uuid and key its journal's key.
 */
public class JournalEntry {
    public final Uri uri;
    public final int kind;
    public int journalId;
    public String key;
    public String id;
    public final Activity activity;

    public JournalEntry(Uri uri, int kind, int journalId, Activity activity) {
        this.uri = uri;
        this.kind = kind;
        this.journalId = journalId;
        this.activity = activity;
    }

    public JournalEntry(Uri uri, int kind, String key, Activity activity) {
        this(uri, kind, -1, activity);
        this.key = key;
    }
}
