package com.velbevik;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.TripSession;
import com.velbevik.view.guide.GuideTestData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * A main trip in Lisbon for the trip screens' tests: day 1 has Sao Jorge Castle (09:30 AM, 90 min) and
 * Se Cathedral (about 6 walking minutes apart) in the morning, Belem Tower (far) in the afternoon and
 * the hotel as accommodation; day 2 has Belem Tower.
 */
public final class TripTestData {

    private TripTestData() {
    }

    public static DatabaseHelper insert() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        for (String sql : new String[]{
                "INSERT INTO ZGUIDE (ZIDMTRIP, ZSKU, ZNAME, ZISSELECTED, ZPERIODTYPECONF) VALUES (2, 'com.globaltravel.lisbon', 'Lisbon', 1, 1)",
                "INSERT INTO ZPERIODTYPE (ZIDMTRIP, ZNAME, ZISACCOMMODATION) VALUES (2, 'Morning', 0), (3, 'Afternoon', 0), (4, 'Accommodation', 1)",
                "INSERT INTO ZPERIODTYPECONFITEM (ZPERIODTYPECONF, ZPERIODTYPE, ZPOSITION) VALUES (1, 2, 1), (1, 3, 2), (1, 4, 3)",
                "INSERT INTO ZSUBJECT (ZIDMTRIP, ZNAME, ZCOLOR, ZSYMBOL) VALUES (1, 'Sights', '#D32F2F', 'S')",
                "INSERT INTO ZCATEGORY (ZIDMTRIP, ZNAME) VALUES (1, 'Monument')",
                "INSERT INTO ZPOI (ZIDMTRIP, ZNAME, ZSUBJECT, ZCATEGORY, ZLATITUDE, ZLONGITUDE, ZISACTIVE) VALUES"
                        + " (880045, 'Sao Jorge Castle', 1, 1, 38.7139, -9.1335, 1), (880046, 'Se Cathedral', 1, 1, 38.7098, -9.1335, 1),"
                        + " (880012, 'Belem Tower', 1, 1, 38.6916, -9.216, 1), (880301, 'Avenida Palace', 1, 1, 38.7144, -9.1416, 1)",
                "INSERT INTO ZTRIP (Z_PK, ZNAME, ZISMAIN, ZCURRENTDAYNUMBER, ZCURRENTPERIOD) VALUES (1, 'Lisbon', 1, 1, 0)",
                "INSERT INTO ZVISIT (Z_PK, ZTRIP, ZDAYNUMBER, ZPERIODTYPE, ZPOI, ZORDERINPERIOD, ZTYPE, ZSTART_TIME, ZVISIT_DURATION, ZBOOKING_URL) VALUES"
                        + " (11, 1, 1, 2, 880045, 1, 'general', '09:30 AM', 90, NULL), (12, 1, 1, 2, 880046, 2, 'general', NULL, 0, NULL),"
                        + " (13, 1, 1, 3, 880012, 1, 'general', NULL, 0, NULL), (14, 1, 1, 4, 880301, 1, 'accommodation', NULL, 0, 'https://www.avenidapalace.example'),"
                        + " (21, 1, 2, 2, 880012, 1, 'general', NULL, 0, NULL)"}) {
            db.execSQL(sql);
        }
        // the session kept by an earlier test
        TripSession.reset();
        return db;
    }

    /** The main trip as the Lisbon guide package brings it, selected as the Lisbon card's "My trip" does (backend: BackendRule). */
    public static DatabaseHelper download() {
        GuideTestData.downloadLisbon(RuntimeEnvironment.getApplication());
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        GuideQueries.applySelectedTrip(GuideTestData.LISBON, 6001, -1, -1, false, -1, null, db);
        return db;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.shadowMainLooper().idle();
            Thread.yield();
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    public static int count(DatabaseHelper db, String sql) {
        try (android.database.Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
