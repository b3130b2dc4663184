package com.velbevik.database;

import com.velbevik.dao.SqlDatabase;

/** Journal state the sync service checks. */
public final class JournalQueries {

    private JournalQueries() {
    }

    /** True when entries made here wait for their upload. */
    public static boolean hasPendingEntries(SqlDatabase db) {
        return db.hasRows("ZTRIPJOURNALENTRY", "ifnull(ZIDSHARE,0)<=0", null);
    }
}
