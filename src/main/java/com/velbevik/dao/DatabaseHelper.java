package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.globaltravel.app.R;
import com.velbevik.offline.FileStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens the app's main database (file name from FileStorage) once per process and creates its
 * schema (res/raw/schema.sql) the first time it is opened.
 */
public class DatabaseHelper extends SqlDatabase {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context, SQLiteOpenHelper openHelper) {
        super(context, openHelper);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            String path = FileStorage.getInstance(app).databaseDirectory + "/" + FileStorage.getMainDatabaseName(app);
            instance = new DatabaseHelper(app, new SchemaOpenHelper(app, path));
        }
        return instance;
    }

    public static DatabaseHelper getDatabase(Context context) {
        return getInstance(context);
    }

    public static DatabaseHelper from(Context context) {
        return getInstance(context);
    }

    /** Sets the update time, in seconds, that every written row carries. */
    public static void applyDefaults(ContentValues values) {
        values.put("ZUPDATEDAT", System.currentTimeMillis() / 1000);
    }

    /** The row of table whose server id (ZIDMTRIP) is id; the caller closes the cursor. */
    public static Cursor queryZcode(int id, String table, SqlDatabase db) {
        return db.rawQuery("SELECT * FROM " + table + " WHERE ZIDMTRIP = ?", new String[]{String.valueOf(id)});
    }

    /** Local key (Z_PK) of the row shared under ssuid (ZIDSHARE), -1 when none. */
    public static int getIdBySsuid(int ssuid, String table, SqlDatabase db) {
        return firstInt(db, "SELECT Z_PK FROM " + table + " WHERE ZIDSHARE = ? LIMIT 1", String.valueOf(ssuid), -1);
    }

    /** Local key (Z_PK) of the row with server id (ZIDMTRIP) remoteId, -1 when none. */
    public static int getIdByRemoteId(int remoteId, String table, SqlDatabase db) {
        return firstInt(db, "SELECT Z_PK FROM " + table + " WHERE ZIDMTRIP = ? LIMIT 1", String.valueOf(remoteId), -1);
    }

    /**
     * The signed-in user's counts: visited cities, reviews written, pictures suggested and
     * ratings given.
     */
    public static Integer[] getUserStats(MtripDatabase db) {
        String userId = String.valueOf(com.velbevik.tools.AppSettings.getUserId(db.context));
        return new Integer[]{
                firstInt(db, "SELECT count(DISTINCT ZCITY) FROM ZPOI WHERE ZVISITED = 1 AND ZUSERID = ?", userId, 0),
                firstInt(db, "SELECT count(*) FROM ZUSERREVIEW WHERE ZUSERID = ?", userId, 0),
                firstInt(db, "SELECT count(*) FROM ZPICTURE WHERE ZUSERID = ?", userId, 0),
                firstInt(db, "SELECT count(*) FROM ZUSERRATING WHERE ZUSERID = ?", userId, 0)};
    }

    private static int firstInt(MtripDatabase db, String sql, String arg, int fallback) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getInt(0) : fallback;
        }
    }

    /** Creates the tables of res/raw/schema.sql on first open. */
    static final class SchemaOpenHelper extends SQLiteOpenHelper {

        private final Context context;

        SchemaOpenHelper(Context context, String path) {
            super(context, path, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : readSchema(context).split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private static String readSchema(Context context) {
            try (InputStream in = context.getResources().openRawResource(R.raw.schema)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
