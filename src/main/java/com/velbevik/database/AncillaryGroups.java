/*
 * Checks whether ZGROUPANCILLARY holds rows, either for one group or at all; only the second check
 * catches and logs failures.
 */
package com.velbevik.database;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.ErrorLogger;

public final class AncillaryGroups {

    public static boolean hasAncillaryForGroup(int groupId, SqlDatabase db){
        // The ZGROUPID>0 term makes a zero or negative groupId match nothing.
        String selection="ZGROUPID>0 and ZGROUPID= " +String.valueOf(groupId);
        return db.hasRows("ZGROUPANCILLARY", selection, null);
    }

    public static boolean hasAnyAncillary(SqlDatabase db) {
        try {
            return db.hasRows("ZGROUPANCILLARY", null, null);
        } catch (Throwable e) { ErrorLogger.log(e, false);}
        return false;
    }
}
