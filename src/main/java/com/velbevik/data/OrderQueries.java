package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;

/** Lookups of items opened from an ordered (booked) entry. */
public final class OrderQueries {

    private OrderQueries() {
    }

    /** {item id, sku of the guide holding it} for a POI id, null when the POI is unknown. */
    public static Object[] getItem(int id, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZPOI.ZIDMTRIP, ZGUIDE.ZSKU FROM ZPOI JOIN ZCITY ON ZCITY.ZIDMTRIP=ZPOI.ZCITY"
                + " JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE WHERE ZPOI.ZIDMTRIP=? LIMIT 1", new String[]{String.valueOf(id)})) {
            return c != null && c.moveToFirst() ? new Object[]{c.getInt(0), c.getString(1)} : null;
        }
    }
}
