package com.velbevik.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.velbevik.dao.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * importExcludedPois has no caller in the app: a guide's excluded POIs ({"sku": [poiId...]}) are
 * stored, and applied to the POIs' visibility when the next list arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcludedPoiImporterTest {

    @Test
    public void storedExclusionsHideThePoisOutsideTheGuideCategories() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The guide shows category 1; POI 11 is in it, POI 12 is not, and POI 13 was hidden.
        db.execSQL("INSERT INTO ZGUIDE (ZIDMTRIP, ZSKU, ZSUBJECTCONF) VALUES (2, 'com.globaltravel.lisbon', 1)");
        db.execSQL("INSERT INTO ZSUBJECTCONFCATEGORYITEM (ZSUBJECTCONF, ZCATEGORY) VALUES (1, 1)");
        db.execSQL("INSERT INTO ZPOI (ZIDMTRIP, ZCATEGORY, ZISACTIVE, ZHIDDEN) VALUES (11, 1, 1, NULL), (12, 2, 1, NULL), (13, 1, 1, 1)");

        ExcludedPoiImporter.importExcludedPois(new JSONObject("{\"com.globaltravel.lisbon\": [11, 12, 13]}"), db);
        assertEquals("11:null 12:null 13:1", hiddenFlags(db));
        assertEquals(3, count(db));

        ExcludedPoiImporter.importExcludedPois(new JSONObject("{\"com.globaltravel.lisbon\": [11]}"), db);
        assertEquals("11:null 12:1 13:0", hiddenFlags(db));
        assertEquals(1, count(db));
    }

    private static String hiddenFlags(DatabaseHelper db) {
        StringBuilder flags = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT ZIDMTRIP, ZHIDDEN FROM ZPOI ORDER BY ZIDMTRIP", null)) {
            while (c.moveToNext()) {
                flags.append(flags.length() > 0 ? " " : "").append(c.getInt(0)).append(':').append(c.getString(1));
            }
        }
        return flags.toString();
    }

    private static int count(DatabaseHelper db) {
        try (Cursor c = db.rawQuery("SELECT count(*) FROM ZEXCLUDEDPOI", null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
