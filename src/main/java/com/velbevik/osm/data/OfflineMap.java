package com.velbevik.osm.data;

import android.database.Cursor;

import com.velbevik.dao.MtripDatabase;
import com.velbevik.osm.geo.BoundingBox;

/** The map area of the selected guide (its ZBOUNDINGBOX row, or those of its cities). */
public final class OfflineMap {

    private OfflineMap() {
    }

    /** The box of the selected guide or of one of its cities, null when it has none. */
    public static BoundingBox findSelected(MtripDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZMINLATITUDE, ZMINLONGITUDE, ZMAXLATITUDE, ZMAXLONGITUDE FROM ZBOUNDINGBOX"
                + " JOIN ZGUIDE ON ZGUIDE.ZISSELECTED=1 WHERE (ZMODELTYPE='guide' AND ZMODELID=ZGUIDE.ZIDMTRIP)"
                + " OR (ZMODELTYPE='city' AND ZMODELID IN (SELECT ZIDMTRIP FROM ZCITY WHERE ZCITY.ZGUIDE=ZGUIDE.ZIDMTRIP)) LIMIT 1", null)) {
            return c != null && c.moveToFirst() ? new BoundingBox(c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3)) : null;
        }
    }

    /** Builds the city boxes from the POIs. */
    public static void createDefault(MtripDatabase db) {
        BoundingBox.rebuild(db);
    }
}
