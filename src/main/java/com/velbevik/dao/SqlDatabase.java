package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The main database as most callers type it: {@link MtripDatabase} plus row checks.
 */
public class SqlDatabase extends MtripDatabase {

    public SqlDatabase(Context context, SQLiteOpenHelper openHelper) {
        super(context, openHelper);
    }

    /** True when at least one row of table matches the selection (null: any row). */
    public boolean hasRows(String table, String selection, String[] args) {
        try (Cursor cursor = getWritableDatabase().query(table, new String[]{"1"}, selection, args, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    public static String getStringColumn(Cursor cursor, String column) {
        return getString(cursor, column);
    }
}
