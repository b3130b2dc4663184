package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;

import com.velbevik.dao.model.ReviewRecord;

import java.util.ArrayList;

/**
 * Writes queued on the main database and applied together, in one transaction, by commit().
 */
public class DaoSession {

    protected final SqlDatabase db;
    private final ArrayList<Object[]> pending = new ArrayList<>();

    DaoSession(Context context) {
        db = DatabaseHelper.getInstance(context);
    }

    /**
     * Queues an insert of values into table, replacing the rows that hold the same values in the
     * key columns; writes the queue at once when now.
     */
    protected synchronized void queue(String table, ContentValues values, boolean now, String... keys) {
        pending.add(new Object[]{table, values, keys});
        if (now) {
            commit();
        }
    }

    public void execSql(String sql) {
        db.execSQL(sql);
    }

    /** Stores a review of the user; one row per shared review id (ZIDSHARE). */
    public void saveReview(ReviewRecord review, boolean now) {
        ContentValues values = new ContentValues();
        values.put("ZIDSHARE", review.idShare);
        values.put("ZPOIIDSHARE", review.poiIdShare);
        values.put("ZRATING", review.rating);
        values.put("ZTEXT", review.text);
        values.put("ZUPDATEDAT", review.updatedAt);
        values.put("ZUSERID", review.userId);
        values.put("ZVOYAGEID", review.voyageId);
        if (review.idShare > 0) {
            queue("ZUSERREVIEW", values, now, "ZIDSHARE");
        } else {
            queue("ZUSERREVIEW", values, now);
        }
    }

    /** Writes every queued insert in one transaction. */
    public synchronized void commit() {
        if (pending.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object[] insert : pending) {
                String table = (String) insert[0];
                ContentValues values = (ContentValues) insert[1];
                String[] keys = (String[]) insert[2];
                if (keys.length > 0) {
                    String[] args = new String[keys.length];
                    for (int i = 0; i < keys.length; i++) {
                        args[i] = values.getAsString(keys[i]);
                    }
                    db.delete(table, String.join("=? AND ", keys) + "=?", args);
                }
                db.insert(table, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            pending.clear();
        }
    }
}
