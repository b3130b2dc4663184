package com.velbevik.database;

import com.velbevik.dao.SqlDatabase;

/** Whether a guide's cities are in the database. */
public final class CityReadiness {

    private CityReadiness() {
    }

    public static boolean isCityReady(String guideSku, SqlDatabase db) {
        return db.hasRows("ZCITY JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE", "ZGUIDE.ZSKU=?", new String[]{guideSku});
    }
}
