package com.velbevik.database;

import android.database.Cursor;

import com.velbevik.dao.MtripDatabase;

/**
 * Reading cursor columns by name; an absent column reads as null, "" or 0.
 */
public class GuideQueryBase {

    public static String getOptionalString(Cursor cursor, String column) {
        return MtripDatabase.getString(cursor, column);
    }

    public static String getStringOrEmpty(Cursor cursor, String column) {
        String value = MtripDatabase.getString(cursor, column);
        return value == null ? "" : value;
    }

    public static int getInt(Cursor cursor, String column) {
        return MtripDatabase.getInt(cursor, column);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    public static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getDouble(index);
    }
}
