package com.velbevik.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.ContentItem;

/**
 * Features switched on by the agency: an active ancillary whose type is the feature key.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** SQL expression: the number of active ancillaries of type key (above 0 when enabled). */
    public static String enabledSql(String key) {
        return " (SELECT count(*) FROM ZANCILLARY WHERE ZANCILLARY.ZTYPE=" + DatabaseUtils.sqlEscapeString(key)
                + " AND ZANCILLARY.ZISACTIVE=1) ";
    }

    /** SQL expression: the label (name) of the active ancillary of type key. */
    public static String valueSql(String key) {
        return " (SELECT ZANCILLARY.ZNAME FROM ZANCILLARY WHERE ZANCILLARY.ZTYPE=" + DatabaseUtils.sqlEscapeString(key)
                + " AND ZANCILLARY.ZISACTIVE=1 LIMIT 1) ";
    }

    /** The label selected under the key's name, else read from the database; "" when none. */
    public static String readLabel(String key, Cursor cursor, Context context) {
        int index = cursor.getColumnIndex(key);
        String label = index < 0 ? null : cursor.getString(index);
        if (label == null || label.isEmpty()) {
            try (Cursor c = DatabaseHelper.getInstance(context).rawQuery("SELECT" + valueSql(key), null)) {
                label = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        return label == null ? "" : label;
    }

    /** The url of the feature's ancillary, null when the feature is off. */
    public static String findValue(String key, boolean custom, SqlDatabase db) {
        ContentItem item = AncillaryInfo.findByKey(key, custom, db);
        return item == null ? null : item.url;
    }
}
