package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.notification.NotificationRecord;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The notifications scheduled from a voyage's contextual notifications (ZNOTIFICATION): "schedule"
 * rows fire at a time, "geofence" rows when entering a place (ZSKU is the geofence request id).
 */
public final class NotificationQueries {

    private NotificationQueries() {
    }

    public static void clearGeofences(SqlDatabase db) {
        db.delete("ZNOTIFICATION", "ZTYPE='geofence'");
    }

    /** ids: a quoted SQL list ('a','b'). */
    public static void deleteGeofences(String ids, SqlDatabase db) {
        if (ids != null && !ids.isEmpty()) {
            db.delete("ZNOTIFICATION", "ZTYPE='geofence' AND ZSKU IN (" + ids + ")");
        }
    }

    /** The geofence records with the request ids (a quoted SQL list). */
    public static ArrayList<NotificationRecord> findGeofences(String ids, SqlDatabase db) {
        ArrayList<NotificationRecord> records = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return records;
        }
        try (Cursor c = db.rawQuery("SELECT ZSKU, ZMESSAGE, ZUSERID, ZVOYAGEID, ZSTARTDATE, ZENDDATE, ZPAYLOAD, ZTYPE"
                + " FROM ZNOTIFICATION WHERE ZTYPE='geofence' AND ZSKU IN (" + ids + ")", null)) {
            while (c.moveToNext()) {
                NotificationRecord r = new NotificationRecord();
                r.sku = c.getString(0);
                r.message = c.getString(1);
                r.userId = c.getInt(2);
                r.notificationId = c.getInt(3);
                r.startMillis = c.getLong(4);
                r.endMillis = c.getLong(5);
                r.payload = c.getString(6);
                r.type = c.getString(7);
                records.add(r);
            }
        }
        return records;
    }

    private static ArrayList<String> skus(String where, String[] args, SqlDatabase db) {
        ArrayList<String> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT ZSKU FROM ZNOTIFICATION WHERE " + where, args)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    public static ArrayList<String> getGeofenceIds(SqlDatabase db) {
        return skus("ZTYPE='geofence'", null, db);
    }

    public static ArrayList<String> getVoyageGeofences(int voyageId, SqlDatabase db) {
        return skus("ZTYPE='geofence' AND ZVOYAGEID=?", new String[]{String.valueOf(voyageId)}, db);
    }

    /** The ZSKU of the "schedule" rows, whose StringUtils2.toNotificationId is their SCHEDULER alarm's request code. */
    public static ArrayList<String> getScheduleIds(SqlDatabase db) {
        return skus("ZTYPE=?", new String[]{"schedule"}, db);
    }

    /** Start of the voyage's next geofence from today (or from tomorrow), null when none. */
    public static Long getNextGeofenceTime(boolean today, int voyageId, SqlDatabase db) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (!today) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return firstTime("SELECT min(ZSTARTDATE) FROM ZNOTIFICATION WHERE ZTYPE='geofence' AND ZVOYAGEID=? AND ZSTARTDATE>=?",
                new String[]{String.valueOf(voyageId), String.valueOf(day.getTimeInMillis())}, db);
    }

    /**
     * Time of the next "schedule" notification; when none is ahead, the end of the last geofence
     * window; null when there is neither.
     */
    public static Long getNextSchedule(SqlDatabase db) {
        return firstTime("SELECT coalesce((SELECT min(ZSTARTDATE) FROM ZNOTIFICATION WHERE ZTYPE='schedule' AND ZSTARTDATE>?),"
                + " (SELECT max(ZENDDATE) FROM ZNOTIFICATION WHERE ZTYPE='geofence'))",
                new String[]{String.valueOf(System.currentTimeMillis())}, db);
    }

    private static Long firstTime(String sql, String[] args, SqlDatabase db) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }

    /** Drops the voyage's scheduled notifications so they are built again. */
    public static void markRescheduled(int voyageId, SqlDatabase db) {
        db.delete("ZNOTIFICATION", "ZVOYAGEID=?", new String[]{String.valueOf(voyageId)});
        VoyageQueries.setScheduled(false, db, voyageId);
    }

    /** Marks the voyage's notifications for a new scheduling pass, keeping the stored ones. */
    public static void markRefreshed(int voyageId, SqlDatabase db) {
        VoyageQueries.setScheduled(false, db, voyageId);
    }
}
