package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;

/** The contextual notifications the server defined for a voyage (ZSCHEDULENOTIFICATION). */
public final class ScheduleQueries {

    private ScheduleQueries() {
    }

    private static final String[] COLUMNS = {"ZNAME", "ZMESSAGE", "ZTRIGGER", "ZOBJECT", "ZOBJECTSTATUS", "ZACTION",
            "ZACTIONITEM", "ZWEBLINK", "ZUNIT", "ZSENDAT", "ZOFFSET", "ZSTART_DATE", "ZENDDATE", "ZLOCATIONDATA"};

    /** The voyage's notifications, each column as ZSCHEDULENOTIFICATION_<column> (ZDATA as ..._DATA). */
    public static Cursor getScheduled(int voyageId, SqlDatabase db) {
        StringBuilder sql = new StringBuilder("SELECT Z_PK AS _id, ZDATA AS ZSCHEDULENOTIFICATION_DATA");
        for (String column : COLUMNS) {
            sql.append(", ").append(column).append(" AS ZSCHEDULENOTIFICATION_").append(column);
        }
        sql.append(" FROM ZSCHEDULENOTIFICATION WHERE ZVOYAGEID=? ORDER BY Z_PK");
        return db.rawQuery(sql.toString(), new String[]{String.valueOf(voyageId)});
    }
}
