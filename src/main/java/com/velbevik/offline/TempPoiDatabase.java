package com.velbevik.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;

/**
 * A downloaded POI database (poi_db_&lt;uid&gt;_5) whose user data is copied, row by row, into
 * the main database.
 */
public final class TempPoiDatabase {

    public final SqlDatabase poiDatabase;
    public final DatabaseHelper mainDatabase;
    public final ContentValues values = new ContentValues();
    private final SQLiteOpenHelper helper;

    private String lastSource, lastDestination, lastJoin, lastWhere;
    private String[] lastSourceColumns, lastDestinationColumns;

    public TempPoiDatabase(Context context, String name) {
        final String path = FileStorage.getInstance(context).databaseDirectory + "/" + name;
        helper = new SQLiteOpenHelper(context, path, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        poiDatabase = new SqlDatabase(context, helper);
        mainDatabase = DatabaseHelper.getInstance(context);
    }

    /** Name of the guide the database belongs to ("" when unknown). */
    public String getGuideName() {
        try (Cursor c = poiDatabase.rawQuery("SELECT zname FROM zguide LIMIT 1", null)) {
            return c != null && c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }

    /**
     * Copies the rows of {@code source} (joined with {@code join}, filtered by {@code where}) into
     * {@code destination}: source column i goes to destination column i.
     */
    public void copyTable(String source, String destination, String join, String[] sourceColumns, String[] destinationColumns, String where) {
        lastSource = source;
        lastDestination = destination;
        lastJoin = join;
        lastWhere = where;
        lastSourceColumns = sourceColumns;
        lastDestinationColumns = destinationColumns;
        copy("SELECT " + String.join(",", sourceColumns) + " FROM " + source + " " + join
                + (where == null ? "" : " WHERE " + where), destination, destinationColumns);
    }

    /** Copies, as the last copyTable did, the other rows of its source that match {@code where}. */
    public void copyWhere(String where) {
        copy("SELECT " + String.join(",", lastSourceColumns) + " FROM " + lastSource + " " + lastJoin
                + " WHERE " + lastSource + ".rowid IN (SELECT rowid FROM " + lastSource + " WHERE (" + where + ")"
                + (lastWhere == null ? "" : " EXCEPT SELECT " + lastSource + ".rowid FROM " + lastSource + " " + lastJoin + " WHERE " + lastWhere) + ")",
                lastDestination, lastDestinationColumns);
    }

    /**
     * Copies every row. Destination entries of the form "x as name" are not stored: the trip's
     * ztrip_zidshare / ztrip_zidlocal values pick the main database trip (ZTRIP) of the row.
     */
    public void copyEntireTable(String source, String destination, String join, String[] sourceColumns, String[] destinationColumns) {
        copy("SELECT " + String.join(",", sourceColumns) + " FROM " + source + " " + join, destination, destinationColumns);
    }

    private void copy(String select, String destination, String[] destinationColumns) {
        try (Cursor c = poiDatabase.rawQuery(select, null)) {
            while (c != null && c.moveToNext()) {
                final ContentValues row = new ContentValues();
                String tripShare = null, tripLocal = null;
                for (int i = 0; i < destinationColumns.length && i < c.getColumnCount(); i++) {
                    final String column = destinationColumns[i];
                    if (column.contains(" as ")) {
                        if (column.endsWith("ztrip_zidshare")) tripShare = c.getString(i);
                        if (column.endsWith("ztrip_zidlocal")) tripLocal = c.getString(i);
                        continue;
                    }
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row.put(column, c.getLong(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: row.put(column, c.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_BLOB: row.put(column, c.getBlob(i)); break;
                        case Cursor.FIELD_TYPE_NULL: row.putNull(column); break;
                        default: row.put(column, c.getString(i));
                    }
                }
                if (tripShare != null || tripLocal != null) {
                    try (Cursor t = mainDatabase.rawQuery("SELECT z_pk FROM ztrip WHERE (zidshare>0 AND zidshare=?) OR (ifnull(zidlocal,'')!='' AND zidlocal=?) LIMIT 1",
                            new String[]{String.valueOf(tripShare), String.valueOf(tripLocal)})) {
                        if (t != null && t.moveToFirst()) {
                            row.put("ZTRIP", t.getInt(0));
                        }
                    }
                }
                mainDatabase.insert(destination, row);
            }
        }
    }

    public void close() {
        helper.close();
    }
}
