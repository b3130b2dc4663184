package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.MtripDatabase;
import com.velbevik.dao.SqlDatabase;

/**
 * The main trip (ZTRIP with ZISMAIN=1) as the trip screens use it: its current day and period,
 * sort order, dates and visits. The last loaded session is kept until reset().
 */
public class TripSession {

    /** Local key of the trip (Z_PK), -1 without a main trip. */
    public int tripId = -1;
    /** Server id of the itinerary (ZIDSHARE). */
    public int itineraryId;
    /** Current day number (ZCURRENTDAYNUMBER). */
    public int day = 1;
    /** Current period (ZCURRENTPERIOD). */
    public int visit;
    public int sortOrder;
    public boolean hasVisits;
    public boolean showHidden;
    /** Dates of the main voyage, 0 when it has none. */
    public long startMillis;
    public long endMillis;
    private String role;

    private static TripSession current;

    /** Loads the main trip's session and keeps it as the current one. */
    public static synchronized TripSession load(SqlDatabase db) {
        TripSession session = new TripSession();
        try (Cursor c = db.rawQuery("SELECT ztrip.z_pk, ztrip.zidshare, ztrip.zcurrentdaynumber, ztrip.zcurrentperiod,"
                + " ztrip.zsortorder, (SELECT count(*) FROM zvisit WHERE zvisit.ztrip=ztrip.z_pk),"
                + " zvoyage.zstartdate, zvoyage.zenddate, zvoyage.zrole"
                + " FROM (SELECT 1) LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN zvoyage ON zvoyage.zismain=1 LIMIT 1", null)) {
            if (c.moveToFirst()) {
                session.tripId = c.isNull(0) ? -1 : c.getInt(0);
                session.itineraryId = c.getInt(1);
                session.day = Math.max(1, c.getInt(2));
                session.visit = c.getInt(3);
                session.sortOrder = c.getInt(4);
                session.hasVisits = c.getInt(5) > 0;
                session.startMillis = c.getLong(6);
                session.endMillis = c.getLong(7);
                session.role = c.getString(8);
            }
        }
        current = session;
        return session;
    }

    public static TripSession loadCurrent(SqlDatabase db) {
        return load(db);
    }

    /** The kept session, loaded when there is none. */
    public static synchronized TripSession getInstance(SqlDatabase db) {
        return current != null ? current : load(db);
    }

    public static TripSession getCurrentSession(SqlDatabase db) {
        return getInstance(db);
    }

    /** Drops the kept session (the main trip changes). */
    public static synchronized void reset() {
        current = null;
    }

    /** Stores the trip's current day, period and sort order. */
    public static void save(int day, int period, int tripId, int sortOrder, SqlDatabase db) {
        db.executeStatement("UPDATE ztrip SET zcurrentdaynumber=?, zcurrentperiod=?, zsortorder=? WHERE z_pk=?",
                new String[]{String.valueOf(day), String.valueOf(period), String.valueOf(sortOrder), String.valueOf(tripId)});
    }

    /** Stores the trip's current day and sort order. */
    public static void saveDayPeriod(SqlDatabase db, int day, int tripId, int sortOrder) {
        db.executeStatement("UPDATE ztrip SET zcurrentdaynumber=?, zsortorder=? WHERE z_pk=?",
                new String[]{String.valueOf(day), String.valueOf(sortOrder), String.valueOf(tripId)});
    }

    /** Current day of the destination's trip (its main trip, or the trip shared under its id), 1 when none. */
    public static int getCurrentDay(int destinationId, int destinationPk, MtripDatabase db) {
        try (Cursor c = db.rawQuery("SELECT zcurrentdaynumber FROM ztrip WHERE zidshare>0 AND (zidshare=(SELECT zmaintrip FROM zdestinations WHERE "
                + (destinationId > 0 ? "zidmtrip=" + destinationId : "z_pk=" + destinationPk) + " LIMIT 1) OR zidshare=" + destinationId + ") LIMIT 1", null)) {
            return c.moveToFirst() && c.getInt(0) > 0 ? c.getInt(0) : 1;
        }
    }

    public boolean hasItinerary() {
        return hasVisits;
    }

    public boolean hasDateRange() {
        return startMillis > 0 && endMillis > 0;
    }

    public boolean isTraveler() {
        return role == null || "traveler".equals(role);
    }
}
