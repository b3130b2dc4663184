package com.velbevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A POI or visit row of the trip screens, or a POI the server sends (user POIs, by shared id).
 */
public class PoiDao {
    public int id;
    public int shareId;
    public int cityId;
    public int categoryId;
    public int subjectId;
    public int typeId;
    public int dayNumber;
    public int periodOrder;
    public float rating;
    public String name;
    public String subtitle;
    public String description;
    public String municipality;
    public String cityArea;
    public String symbol;
    public boolean isFavorite;
    public boolean isVisitRow;
    public boolean hasRow;
    /** The rows grouped under this one. */
    public final ArrayList<PoiDao> items = new ArrayList<>();
    /** The server's POI, when made from one. */
    public final JSONObject json;
    private double latitude;
    private double longitude;

    public PoiDao(int id) {
        this.id = id;
        this.json = null;
    }

    public PoiDao(JSONObject json) {
        this.json = json;
        this.id = -1;
        this.name = json.optString("name");
        this.description = json.optString("description");
        this.municipality = json.optString("municipality");
        this.latitude = json.optDouble("latitude", 0);
        this.longitude = json.optDouble("longitude", 0);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    /** This POI and the given point, as {lat, lon, lat, lon} for a distance. */
    public double[] projectTo(double toLatitude, double toLongitude) {
        return new double[]{latitude, longitude, toLatitude, toLongitude};
    }

    /** The POI of the main trip's current visit (day and period), null when none. */
    public static PoiDao load(SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZPOI.Z_PK, ZPOI.ZIDSHARE, ZPOI.ZLATITUDE, ZPOI.ZLONGITUDE, ZPOI.ZNAME FROM ztrip"
                + " JOIN zvisit ON zvisit.ztrip=ztrip.z_pk AND zvisit.zdaynumber=ztrip.zcurrentdaynumber"
                + " JOIN ZPOI ON CASE WHEN zvisit.zpoi>0 THEN ZPOI.ZIDMTRIP=zvisit.zpoi"
                + " ELSE CASE WHEN zvisit.zpoiidshare>0 THEN ZPOI.ZIDSHARE=zvisit.zpoiidshare ELSE ZPOI.ZIDLOCAL=zvisit.zpoiidlocal END END"
                + " WHERE ztrip.zismain=1 ORDER BY CASE WHEN zvisit.zperiodtype=ztrip.zcurrentperiod THEN 0 ELSE 1 END, zvisit.z_pk LIMIT 1", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            PoiDao poi = new PoiDao(c.getInt(0));
            poi.shareId = c.getInt(1);
            poi.latitude = c.getDouble(2);
            poi.longitude = c.getDouble(3);
            poi.name = c.getString(4);
            return poi;
        }
    }

    /** Position (ZPOSITION) of the selected guide's period at the list position, 1 when none. */
    public static int getPeriodOrder(int position, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZPERIODTYPECONFITEM.ZPERIODTYPE FROM zguide JOIN ZPERIODTYPECONFITEM"
                + " ON ZPERIODTYPECONFITEM.ZPERIODTYPECONF=zguide.ZPERIODTYPECONF WHERE zguide.zisselected=1"
                + " ORDER BY ZPERIODTYPECONFITEM.ZPOSITION LIMIT 1 OFFSET ?", new String[]{String.valueOf(Math.max(0, position))})) {
            return c.moveToFirst() ? c.getInt(0) : 1;
        }
    }

    /** Stores the server's POI under its shared id, replacing the stored one. */
    public static void save(PoiDao poi, boolean favorite, boolean hidden, Context context) {
        SqlDatabase db = DatabaseHelper.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("ZIDSHARE", poi.shareId);
        values.put("ZCITY", poi.cityId);
        values.put("ZCATEGORY", poi.categoryId);
        values.put("ZNAME", poi.name);
        values.put("ZMUNICIPALITY", poi.municipality);
        values.put("ZLATITUDE", poi.latitude);
        values.put("ZLONGITUDE", poi.longitude);
        values.put("ZFAVORITE", favorite ? 1 : 0);
        values.put("ZHIDDEN", hidden ? 1 : 0);
        values.put("ZISACTIVE", 1);
        if (db.update("ZPOI", "ZIDSHARE=" + poi.shareId, values) <= 0) {
            db.insert("ZPOI", values);
        }
    }

    public static void addFavoritePoi(SqlDatabase db, int poiId) {
        db.executeStatement("UPDATE ZPOI SET ZFAVORITE=1 WHERE ZIDMTRIP=?", new String[]{String.valueOf(poiId)});
    }

    public static void addFavoriteUserPoi(SqlDatabase db, int userPoiId) {
        db.executeStatement("UPDATE ZPOI SET ZFAVORITE=1 WHERE ZIDSHARE=?", new String[]{String.valueOf(userPoiId)});
    }
}
