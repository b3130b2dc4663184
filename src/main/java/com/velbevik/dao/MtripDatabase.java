package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Statements and queries on an SQLite database opened through a {@link SQLiteOpenHelper}.
 */
public class MtripDatabase {

    public final Context context;
    private final SQLiteOpenHelper openHelper;

    public MtripDatabase(Context context, SQLiteOpenHelper openHelper) {
        this.context = context;
        this.openHelper = openHelper;
    }

    public SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }

    public Cursor rawQuery(String sql, String[] args) {
        return getWritableDatabase().rawQuery(sql, args);
    }

    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /** Runs one statement; null args run it without bind arguments. */
    public void executeStatement(String sql, String[] args) {
        if (args == null) {
            getWritableDatabase().execSQL(sql);
        } else {
            getWritableDatabase().execSQL(sql, args);
        }
    }

    public int update(String table, String where, ContentValues values) {
        return update(table, where, values, null);
    }

    public int update(String table, String where, ContentValues values, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int delete(String table, String where) {
        return delete(table, where, null);
    }

    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    /**
     * SELECT [DISTINCT] columns FROM table join [WHERE where] [ORDER BY orderBy]. The join and
     * where parts are SQL fragments written by the callers (where may end with its own LIMIT).
     */
    public Cursor query(String table, String join, String[] columns, String where, String[] args, String orderBy, boolean distinct) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (distinct) {
            sql.append("DISTINCT ");
        }
        sql.append(columns == null || columns.length == 0 ? "*" : String.join(",", columns));
        sql.append(" FROM ").append(table);
        if (join != null) {
            sql.append(' ').append(join);
        }
        if (where != null && !where.trim().isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return rawQuery(sql.toString(), args == null || args.length == 0 ? null : args);
    }

    public Cursor query(String table, String join, String[] columns, String where, String[] args, String orderBy) {
        return query(table, join, columns, where, args, orderBy, false);
    }

    public Cursor query(String table, String[] columns, String where, String[] args, String orderBy) {
        return query(table, null, columns, where, args, orderBy, false);
    }

    /** The named column's text, null when the cursor has no such column. */
    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /** The named column's integer, 0 when the cursor has no such column or the value is NULL. */
    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }
}
