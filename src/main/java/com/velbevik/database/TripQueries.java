package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.MtripDatabase;
import com.velbevik.dao.SqlDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Queries on the voyage's destinations (ZDESTINATIONS), their trips (ZTRIP) and visit days.
 */
public final class TripQueries {

    private TripQueries() {
    }

    /** The destination by server id, or by local key when the server id is not positive. */
    private static String destinationWhere(int destinationId, int destinationPk) {
        return destinationId > 0 ? "zdestinations.zidmtrip=" + destinationId : "zdestinations.z_pk=" + destinationPk;
    }

    /** Start and end of the destination, null when it has no positive dates. */
    public static Date[] getTripDates(int destinationId, int destinationPk, MtripDatabase db) {
        try (Cursor c = db.rawQuery("SELECT zstartdate, zenddate FROM zdestinations WHERE "
                + destinationWhere(destinationId, destinationPk) + " LIMIT 1", null)) {
            if (c.moveToFirst() && c.getLong(0) > 0 && c.getLong(1) > 0) {
                return new Date[]{new Date(c.getLong(0)), new Date(c.getLong(1))};
            }
        }
        return null;
    }

    /**
     * The visit day numbers of the destination's trip in ascending order, null when it has none.
     * The trip is the destination's main trip (ZMAINTRIP), or the trip shared under the id.
     */
    public static Integer[] getDayNumbers(int destinationId, int destinationPk, MtripDatabase db) {
        ArrayList<Integer> days = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT zvisit.zdaynumber FROM zvisit"
                + " JOIN ztrip ON ztrip.z_pk=zvisit.ztrip"
                + " WHERE ztrip.zidshare>0 AND (ztrip.zidshare=(SELECT zmaintrip FROM zdestinations WHERE "
                + destinationWhere(destinationId, destinationPk) + " LIMIT 1) OR ztrip.zidshare=" + destinationId + ")"
                + " AND zvisit.zdaynumber>0 ORDER BY zvisit.zdaynumber", null)) {
            while (c.moveToNext()) {
                days.add(c.getInt(0));
            }
        }
        return days.isEmpty() ? null : days.toArray(new Integer[0]);
    }

    /** Map package names of the voyage's ghost-city destinations. */
    public static ArrayList<String> getGhostCitySkus(int voyageId, SqlDatabase db) {
        ArrayList<String> skus = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT zskpkg FROM zdestinations WHERE zvoyageid=?"
                + " AND zguidesku='ghost_city' AND ifnull(zskpkg,'')!=''", new String[]{String.valueOf(voyageId)})) {
            while (c.moveToNext()) {
                skus.add(c.getString(0));
            }
        }
        return skus;
    }

    /** Guide skus of the voyage's destinations. */
    public static ArrayList<String> getGuideCodes(int voyageId, SqlDatabase db) {
        ArrayList<String> skus = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT zguidesku FROM zdestinations WHERE zvoyageid=?"
                + " AND ifnull(zguidesku,'')!='' AND zguidesku!='ghost_city'", new String[]{String.valueOf(voyageId)})) {
            while (c.moveToNext()) {
                skus.add(c.getString(0));
            }
        }
        return skus;
    }

    private static Cursor guidesForUpdate(String voyageFilter, SqlDatabase db) {
        return db.rawQuery("SELECT zdestinations.zguidesku AS ZGUIDE_SKU, zdestinations.zidmtrip AS ZDS_ZIDM FROM zdestinations"
                + " JOIN zvoyage ON zvoyage.zidmtrip=zdestinations.zvoyageid"
                + " LEFT JOIN zguide ON zguide.zsku=zdestinations.zguidesku"
                + " WHERE " + voyageFilter + " AND (zdestinations.zdownloadstatus=2 OR zdestinations.zdownloadstatus>0"
                + " AND ifnull(zguide.zupdatetimestamp,0)>ifnull(zguide.zuserupdate,0))"
                + " GROUP BY zdestinations.zguidesku", null);
    }

    /** Guides of the main voyage queued (2) or downloaded with a newer version (ZGUIDE_SKU, ZDS_ZIDM). */
    public static Cursor getGuidesForUpdate(SqlDatabase db) {
        return guidesForUpdate("zvoyage.zismain=1", db);
    }

    /** As getGuidesForUpdate, for the other voyages. */
    public static Cursor getSecondaryGuidesForUpdate(SqlDatabase db) {
        return guidesForUpdate("ifnull(zvoyage.zismain,0)!=1", db);
    }

    /** Puts the downloads under way (queued 2, downloading 4) back to not downloaded; done (10) and failed (1) ones stay. */
    public static void resetDownloads(SqlDatabase db) {
        db.execSQL("UPDATE zdestinations SET zdownloadstatus=0 WHERE zdownloadstatus IN (2, 4)");
        db.execSQL("UPDATE zguide SET zdownloadstatus=0 WHERE zdownloadstatus IN (2, 4)");
    }

    public static void setDownloadStatus(int status, int destinationId, SqlDatabase db) {
        db.executeStatement("UPDATE zdestinations SET zdownloadstatus=? WHERE zidmtrip=?",
                new String[]{String.valueOf(status), String.valueOf(destinationId)});
    }

    /**
     * The stored JSON of an itinerary item typed by transport_type or activities; for a destination,
     * the itinerary text its JSON carries ("itinerary"). null when none.
     */
    public static String getItemJson(int itemId, SqlDatabase db) throws JSONException {
        try (Cursor c = db.rawQuery("SELECT zvisits FROM zdestinations WHERE zidmtrip=? LIMIT 1", new String[]{String.valueOf(itemId)})) {
            final String json = c.moveToFirst() ? c.getString(0) : null;
            final JSONObject item = json == null ? null : new JSONObject(json);
            return item == null || item.has("transport_type") || item.has("activities") ? json : item.optString("itinerary", null);
        }
    }

    /** The stored JSON of the voyage's itinerary item, null when none. */
    public static String getTripItemJson(SqlDatabase db, int itemId, int voyageId) {
        try (Cursor c = db.rawQuery("SELECT zvisits FROM zdestinations WHERE zidmtrip=? AND zvoyageid=? LIMIT 1",
                new String[]{String.valueOf(itemId), String.valueOf(voyageId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** True when no voyage is main, as after the server answered that the device is locked. */
    public static boolean isLocked(SqlDatabase db) {
        return !db.hasRows("zvoyage", "zismain=1", null);
    }

    /** Removes the user's voyages and the trips the user made (ZUSERID>0) with their visits. */
    public static void clearUserTrips(SqlDatabase db) {
        VoyageQueries.deleteAllVoyages(db);
        db.execSQL("DELETE FROM zvisit WHERE ztrip IN (SELECT z_pk FROM ztrip WHERE zuserid>0)");
        db.execSQL("DELETE FROM ztrip WHERE zuserid>0");
    }

    /** The visit day numbers of the trip (local key) in ascending order, null when it has none. */
    public static Integer[] getTripDayNumbers(int tripPk, SqlDatabase db) {
        ArrayList<Integer> days = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT zdaynumber FROM zvisit WHERE ztrip=? AND zdaynumber>0 ORDER BY zdaynumber",
                new String[]{String.valueOf(tripPk)})) {
            while (c.moveToNext()) {
                days.add(c.getInt(0));
            }
        }
        return days.isEmpty() ? null : days.toArray(new Integer[0]);
    }

    /** True for a template trip (a suggested itinerary, ZISTEMPLATE=1). */
    public static boolean isTemplateTrip(int tripPk, SqlDatabase db) {
        return db.hasRows("ztrip", "z_pk=? AND zistemplate=1", new String[]{String.valueOf(tripPk)});
    }
}
