package com.velbevik.database;

import android.database.DatabaseUtils;

import com.velbevik.dao.SqlDatabase;

import java.util.Calendar;

/** Account parts of the main voyage queries. */
public final class AccountQueries {

    private AccountQueries() {
    }

    /** A ship stop the user sets stays valid until the end of today. */
    public static long shipStopExpiration(SqlDatabase db) {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        return end.getTimeInMillis();
    }

    /**
     * SQL (inside a query on ZVOYAGE) giving "role---###---group id---###---email---###---contact
     * flag" for the voyage's group; email is used when the group has none.
     */
    public static String groupInfoDataSql(String email) {
        return " SELECT ifnull(zvoyage.zrole,'traveler') || '---###---' || zgroupinfo.zgroupid || '---###---'"
                + " || ifnull(nullif(zgroupinfo.zemail,''), " + DatabaseUtils.sqlEscapeString(email == null ? "" : email) + ")"
                + " || '---###---' || (CASE WHEN ifnull(zgroupinfo.zgroupcontacts,'')!='' THEN 1 ELSE 0 END)"
                + " FROM zgroupinfo WHERE zgroupinfo.zgroupid=zvoyage.zgroupid LIMIT 1 ";
    }
}
