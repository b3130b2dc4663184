package com.velbevik.database;

import com.velbevik.dao.SqlDatabase;

/** Subjects tied to the trip's periods (ZPERIODTYPESUBJECT). */
public final class TripSubjectStore {

    private TripSubjectStore() {
    }

    public static boolean hasSubject(SqlDatabase db, int periodTypeId) {
        return db.hasRows("ZPERIODTYPESUBJECT", "ZPERIODTYPE=?", new String[]{String.valueOf(periodTypeId)});
    }
}
