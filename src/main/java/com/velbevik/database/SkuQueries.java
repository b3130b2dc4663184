package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;

/**
 * State of a guide item (subject) offered to the user: requested (1) or owned (2) in
 * ZSUBJECT.ZDOWNLOADSTATUS, and its items.
 */
public final class SkuQueries {

    private SkuQueries() {
    }

    /** An owned item (2) stays owned. */
    public static void setDownloadState(int subjectId, int state, SqlDatabase db) {
        db.executeStatement("UPDATE ZSUBJECT SET ZDOWNLOADSTATUS=? WHERE ZIDMTRIP=? AND ifnull(ZDOWNLOADSTATUS,0)<2",
                new String[]{String.valueOf(state), String.valueOf(subjectId)});
    }

    public static boolean isOwned(int subjectId, SqlDatabase db) {
        return db.hasRows("ZSUBJECT", "ZIDMTRIP=? AND ZDOWNLOADSTATUS>=2", new String[]{String.valueOf(subjectId)});
    }

    /** {number of items, number of sections (categories), first section id} of the subject. */
    public static Object[] getPurchaseInfo(int subjectId, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT count(*), count(DISTINCT ZCATEGORY), ifnull(min(ZCATEGORY),-1) FROM ZPOI"
                + " WHERE ZSUBJECT=? AND ZISACTIVE=1 AND ifnull(ZHIDDEN,0)!=1", new String[]{String.valueOf(subjectId)})) {
            c.moveToFirst();
            return new Object[]{c.getInt(0), c.getInt(1), c.getInt(2)};
        }
    }
}
