package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;

import java.util.ArrayList;

/** Destinations whose guide is on the device, and their map packages. */
public final class DownloadQueries {

    private DownloadQueries() {
    }

    /** Downloaded destinations: ZGUIDE_SKU, ZDS_ZIDM. */
    public static Cursor queryDownloadedGuides(SqlDatabase db) {
        return db.rawQuery("SELECT zguidesku AS ZGUIDE_SKU, zidmtrip AS ZDS_ZIDM FROM zdestinations"
                + " WHERE zdownloadstatus>0 GROUP BY zguidesku", null);
    }

    /** The map package codes (ZSKPKG, comma separated) of the destination. */
    public static ArrayList<String> getPackageCodes(int destinationId, SqlDatabase db) {
        ArrayList<String> codes = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT zskpkg FROM zdestinations WHERE zidmtrip=?", new String[]{String.valueOf(destinationId)})) {
            while (c.moveToNext()) {
                String value = c.getString(0);
                if (value != null) {
                    for (String code : value.split(",")) {
                        if (!code.trim().isEmpty()) {
                            codes.add(code.trim());
                        }
                    }
                }
            }
        }
        return codes;
    }
}
