package com.velbevik.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.DateFormats;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;

/** The contextual notifications the server defined for a voyage (ZSCHEDULENOTIFICATION). */
public final class ScheduleQueries {

    private ScheduleQueries() {
    }

    private static final String[] COLUMNS = {"ZNAME", "ZMESSAGE", "ZTRIGGER", "ZOBJECT", "ZOBJECTSTATUS", "ZACTION",
            "ZACTIONITEM", "ZWEBLINK", "ZUNIT", "ZSENDAT", "ZOFFSET", "ZSTART_DATE", "ZENDDATE", "ZLOCATIONDATA"};
    /** The server's key of each column. */
    private static final String[] KEYS = {"name", "message", "trigger", "object", "object_status", "action",
            "action_item", "web_link", "unit", "send_at", "offset", "start_date", "end_date", "location_data"};

    /**
     * The voyage's notifications (the main voyage's for an id of 0 or below), each column as
     * ZSCHEDULENOTIFICATION_<column> (ZDATA as ..._DATA), with znotificationid (voyage_row), the
     * query type from the object the notification is about (1 trip, 2 destination, 3 accommodation,
     * 4 flight, 5 car rental, 6 train, 7 cruise), the voyage's id, name and dates and its agency's name.
     */
    public static Cursor getScheduled(int voyageId, SqlDatabase db) {
        StringBuilder sql = new StringBuilder("SELECT n.Z_PK AS _id, n.ZVOYAGEID || '_' || n.Z_PK AS znotificationid,"
                + " n.ZDATA AS ZSCHEDULENOTIFICATION_DATA, CASE"
                + " WHEN n.ZOBJECT='destination' THEN 2 WHEN n.ZOBJECT LIKE 'accommodation%' THEN 3"
                + " WHEN n.ZOBJECT LIKE '%airport' THEN 4 WHEN n.ZOBJECT LIKE 'car_rental%' THEN 5"
                + " WHEN n.ZOBJECT LIKE '%train_station' THEN 6 WHEN n.ZOBJECT LIKE 'cruise%' THEN 7"
                + " ELSE 1 END AS SCHEDULENOTIFICATION_QUERY_TYPE, v.ZIDMTRIP AS ZVOYAGE_ZIDMTRIP, v.ZNAME AS ZVOYAGE_ZNAME,"
                + " v.ZSTARTDATE AS ZVOYAGE_ZSTARTDATE, v.ZENDDATE AS ZVOYAGE_ZENDDATE,"
                + " (SELECT g.ZNAME FROM ZGROUPINFO g WHERE g.ZGROUPID=v.ZGROUPID LIMIT 1) AS ZGROUPINFO_ACCOUNT_NAME");
        for (String column : COLUMNS) {
            sql.append(", n.").append(column).append(" AS ZSCHEDULENOTIFICATION_").append(column);
        }
        sql.append(" FROM ZSCHEDULENOTIFICATION n JOIN ZVOYAGE v ON v.ZIDMTRIP=n.ZVOYAGEID")
                .append(" WHERE (n.ZVOYAGEID=? OR (CAST(? AS INTEGER) <= 0 AND v.ZISMAIN=1)) ORDER BY n.Z_PK");
        String id = String.valueOf(voyageId);
        return db.rawQuery(sql.toString(), new String[]{id, id});
    }

    /**
     * Replaces the voyage's notifications with the voyage JSON's contextual_notifications (dates as
     * yyyy-MM-dd; location_data and data kept as text). A voyage without the array keeps its rows.
     */
    public static void save(int voyageId, JSONArray notifications, SqlDatabase db) throws Exception {
        if (notifications == null) {
            return;
        }
        SimpleDateFormat day = DateFormats.dateFormat();
        db.delete("ZSCHEDULENOTIFICATION", "ZVOYAGEID=?", new String[]{String.valueOf(voyageId)});
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject n = notifications.optJSONObject(i);
            if (n == null) continue;
            ContentValues v = new ContentValues();
            v.put("ZVOYAGEID", voyageId);
            for (int k = 0; k < KEYS.length; k++) {
                if (n.isNull(KEYS[k])) continue;
                v.put(COLUMNS[k], KEYS[k].endsWith("_date") ? String.valueOf(day.parse(n.getString(KEYS[k])).getTime()) : n.get(KEYS[k]).toString());
            }
            if (!n.isNull("data")) v.put("ZDATA", n.get("data").toString());
            db.insert("ZSCHEDULENOTIFICATION", v);
        }
    }
}
