package com.velbevik.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;

import com.velbevik.tools.AppSettings;

import java.util.Locale;

/**
 * Cursors and results around the guide map: the map subjects, routes between two points and
 * points placed on the map.
 */
public final class CursorQueries {

    private CursorQueries() {
    }

    /**
     * Active subjects of the selected guide's configuration with their translated name, colour,
     * symbol and show-on-map flag, in configuration order.
     */
    public static Cursor subjectCursor(SqlDatabase db) {
        return db.query("ZSubject",
                " left join zguide on zguide.zisselected=1 "
                        + SqlFilters.languageFilter("zsubject.zidmtrip", AppSettings.getLanguageCode(db.context))
                        + SqlFilters.subjectConfigJoin("zsubject.zidmtrip"),
                new String[]{"ZSubject.zidmtrip AS ZSUBJECT_ZIDMTRIP",
                        SqlColumns.localizedName("SUBJECTTRANSLATION.ZNAME", "zsubject.zname") + " AS ZSUBJECT_TRANSLATION",
                        "ZSubject.ZCOLOR AS ZA_MAINCOLOR", "ZSubject.ZSYMBOL AS ZSYMBOL",
                        "ZSUBJECTCONFITEM.ZSHOW_ON_MAP AS ZSHOW_ON_MAP"},
                "zsubject.zisactive=1 AND ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF"
                        + " AND zsubject.ztype!='advertising' AND zsubject.ztype!='free_text'",
                null, "ZSUBJECTCONFITEM.ZPOSITION asc");
    }

    /**
     * The selected guide's places of the subjects shown on the map, and the places startPk and
     * endPk (Z_PK) whatever their subject, with their name, position and subject colour.
     */
    public static Cursor mapPoiCursor(int startPk, int endPk, SqlDatabase db) {
        return db.rawQuery("SELECT ZPOI.Z_PK AS _id, ZPOI.ZNAME AS ZA_ZNAME, ZPOI.ZLATITUDE AS ZA_ZLATITUDE,"
                + " ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE, ZSUBJECT.ZCOLOR AS ZA_MAINCOLOR FROM ZPOI"
                + " JOIN ZCITY ON ZCITY.ZIDMTRIP=ZPOI.ZCITY JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE AND ZGUIDE.ZISSELECTED=1"
                + " LEFT JOIN ZSUBJECT ON ZSUBJECT.ZIDMTRIP=ZPOI.ZSUBJECT"
                + " LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECT=ZPOI.ZSUBJECT AND ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF"
                + " WHERE ZPOI.ZISACTIVE=1 AND ifnull(ZPOI.ZHIDDEN,0)!=1 AND (ZSUBJECTCONFITEM.ZSHOW_ON_MAP=1 OR ZPOI.Z_PK IN (?,?))"
                + " ORDER BY ZPOI.ZPOPULARITYRANK", new String[]{String.valueOf(startPk), String.valueOf(endPk)});
    }

    /** A directions URL from start to end (travel mode optional) for a maps app or browser. */
    public static String buildRouteUrl(Location start, Location end, String travelMode) {
        return String.format(Locale.US, "https://www.google.com/maps/dir/?api=1&origin=%f,%f&destination=%f,%f",
                start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude())
                + (travelMode == null ? "" : "&travelmode=" + travelMode);
    }

    /** Stores the point placed on the map (center_latitude_key/center_longitude_key) as the POI's location. */
    public static void handleResult(Intent data, int poiPk, Context context) {
        if (data == null || poiPk <= 0 || !data.hasExtra("center_latitude_key")) {
            return;
        }
        DatabaseHelper.getInstance(context).executeStatement("UPDATE ZPOI SET ZLATITUDE=?, ZLONGITUDE=? WHERE Z_PK=?",
                new String[]{String.valueOf(data.getDoubleExtra("center_latitude_key", 0)),
                        String.valueOf(data.getDoubleExtra("center_longitude_key", 0)), String.valueOf(poiPk)});
    }
}
