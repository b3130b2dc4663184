package com.velbevik.osm.geo;

import android.database.Cursor;

import com.velbevik.dao.MtripDatabase;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.deeplink.DeepLinkRouter;

/**
 * A latitude/longitude rectangle, and the ZBOUNDINGBOX rows of guides, cities and city areas
 * (ZMODELTYPE 'guide', 'city', 'city_area'; guides carry their map package name).
 */
public final class BoundingBox {

    public final double minLatitude, minLongitude, maxLatitude, maxLongitude;

    public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
    }

    private static final String GUIDE_BOX = " FROM ZBOUNDINGBOX JOIN ZGUIDE ON ZBOUNDINGBOX.ZMODELTYPE='guide' AND ZBOUNDINGBOX.ZMODELID=ZGUIDE.ZIDMTRIP ";

    /**
     * The downloaded guide whose box holds the point (address = its sku, tripId = its voyage), or
     * an empty route (address null, tripId -1). Never null.
     */
    public static DeepLinkRouter.RouteInfo findAt(double latitude, double longitude, SqlDatabase db) {
        final DeepLinkRouter.RouteInfo route = new DeepLinkRouter.RouteInfo();
        route.tripId = -1;
        try (Cursor c = db.rawQuery("SELECT ZGUIDE.ZSKU, (SELECT ZDESTINATIONS.ZVOYAGEID FROM ZDESTINATIONS WHERE ZDESTINATIONS.ZGUIDESKU=ZGUIDE.ZSKU LIMIT 1)"
                + GUIDE_BOX + "WHERE ? BETWEEN ZMINLATITUDE AND ZMAXLATITUDE AND ? BETWEEN ZMINLONGITUDE AND ZMAXLONGITUDE LIMIT 1",
                new String[]{String.valueOf(latitude), String.valueOf(longitude)})) {
            if (c != null && c.moveToFirst()) {
                route.address = c.getString(0);
                route.tripId = c.isNull(1) ? -1 : c.getInt(1);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return route;
    }

    /** Name of the map package covering a guide ("" when none). */
    public static String getInfo(String guideSku, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZBOUNDINGBOX.ZMAPPACKAGE" + GUIDE_BOX + "WHERE ZGUIDE.ZSKU=? AND ZBOUNDINGBOX.ZMAPPACKAGE IS NOT NULL LIMIT 1",
                new String[]{guideSku})) {
            return c != null && c.moveToFirst() ? c.getString(0) : "";
        }
    }

    /** True when the map package is registered, for that region (model id) when it is above 0. */
    public static boolean contains(String mapPackage, int regionId, SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM ZBOUNDINGBOX WHERE ZMAPPACKAGE=?" + (regionId > 0 ? " AND ZMODELID=" + regionId : "") + " LIMIT 1",
                new String[]{mapPackage})) {
            return c != null && c.moveToFirst();
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /** Recomputes the city boxes from the positions of their POIs. */
    public static void rebuild(MtripDatabase db) {
        db.execSQL("DELETE FROM ZBOUNDINGBOX WHERE ZMODELTYPE='city'");
        db.execSQL("INSERT INTO ZBOUNDINGBOX (ZMODELTYPE, ZMODELID, ZMINLATITUDE, ZMINLONGITUDE, ZMAXLATITUDE, ZMAXLONGITUDE)"
                + " SELECT 'city', ZCITY, min(ZLATITUDE), min(ZLONGITUDE), max(ZLATITUDE), max(ZLONGITUDE) FROM ZPOI"
                + " WHERE ZCITY>0 AND ZISACTIVE=1 AND (ZLATITUDE!=0 OR ZLONGITUDE!=0) GROUP BY ZCITY");
    }
}
