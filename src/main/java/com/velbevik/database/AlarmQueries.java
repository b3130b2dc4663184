package com.velbevik.database;

import android.content.Context;

import com.velbevik.dao.SqlDatabase;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/** Scheduling state of the voyages' notifications. */
public final class AlarmQueries {

    private AlarmQueries() {
    }

    /** Marks every voyage's notifications for a new scheduling pass. */
    public static void resetAlarms(SqlDatabase db) {
        db.execSQL("UPDATE ZVOYAGE SET ZISSCHEDULED=0");
    }

    /** A checksum of the voyage's contextual notifications, to notice when they changed. */
    public static long computeHash(Context context, int voyageId, JSONArray notifications) {
        CRC32 crc = new CRC32();
        crc.update((voyageId + ":" + (notifications == null ? "" : notifications.toString())).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
