package com.velbevik.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.SqlColumns;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.SqlFilters;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;

import java.util.ArrayList;

/**
 * City queries for the SQLite layer: updating the main-city flag and reading
 * city SKUs and names.
 *
 * <p>{@link #equals} compares {@code cityId} only.
 */
public final class CityQueries {

    /**
     * This is the only state, and equals compares this field alone.
     */
    public int cityId;

    // ---------- mutations ----------

    /**
     * Resets {@code zismain = 0} for every city outside the selected guide;
     * the DebugLog flag decides whether the city's parent region or its own
     * id is compared.
     */
    public static boolean clearMainCityFlags(SqlDatabase dao) {
        // This value is set to false when an exception is logged.
        boolean result = true;

        try {
            // The FreeGuideV4 setting is cleared before the update runs, so it stays cleared even
            // if the update fails.
            AppSettings.setFreeGuideV4(dao.context, false);
            DebugLog debugLog = DebugLog.getInstance(dao.context);
            if (debugLog.enabled) {
                // With no selected guide, the subquery is empty and every row is cleared. If the
                // selected guide has no city, the LEFT JOINs give one NULL, so NOT IN yields NULL
                // and no row is cleared.
                dao.execSQL(" update zcity set zismain=0 where zcity.zparentregion not in (  " +
                        "select zcity.zidmtrip from zguide   left join zregiontype on" +
                        " zregiontype.zsku= 'city'   left join zcity on " +
                        "zcity.zguide=zguide.zidmtrip and zregiontype.zidmtrip=zcity.zregiontype   " +
                        "where zguide.zisselected=1 )");
            } else {
                dao.execSQL(" update zcity set zismain=0 where zidmtrip not in (  " +
                        "select zcity.zidmtrip from zguide   left join zregiontype on" +
                        " zregiontype.zsku= 'city'   left join zcity on " +
                        "zcity.zguide=zguide.zidmtrip and zregiontype.zidmtrip=zcity.zregiontype   " +
                        "where zguide.zisselected=1 )");
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
            result = false;
        }

        return result;
    }

    /**
     * Clears the main flag on the cities matched by the selected guide's
     * bounding boxes and sets it on {@code cityId}. Returns true when the
     * row of {@code cityId} was updated.
     */
    public static boolean setMainCity(SqlDatabase dao, int cityId) {
        // Ids of zero or below return false before any row changes.
        if (cityId <= 0) return false;

        boolean success = false;
        ContentValues values = new ContentValues();

        try {
            // The same ContentValues is reused, and the later put replaces this "0" with "1".
            values.put("zismain", "0");

            // The matched cities are cleared first so that cityId, if it is among them, still ends
            // up flagged. Matching uses city_area boxes when the guide has the city-area filter,
            // city boxes when it has the city filter, and guide boxes otherwise.
            dao.update("zcity", "zidmtrip IN (" +
                    "  SELECT CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN CITYAREA.zidmtrip else" +
                    " CITY .zidmtrip end " +
                    "  FROM ZBOUNDINGBOX" +
                    " " +
                    " LEFT JOIN zguide " +
                    "ON zguide.zisselected = 1 " +
                    " LEFT JOIN zregiontype CITYAREAregiontype " +
                    "ON CITYAREAregiontype.zsku =  'city_area'" +
                    " " +
                    " LEFT JOIN ZCITY CITYAREA ON CITYAREA.zidmtrip = ZBOUNDINGBOX.ZMODELID " +
                    "  AND CITYAREA.ZREGIONTYPE = CITYAREAregiontype.ZIDMTRIP " +
                    " LEFT JOIN zregiontype CITYREGIONTYPE ON CITYREGIONTYPE.zsku =  " +
                    "'city'" +
                    " " +
                    " LEFT JOIN ZCITY CITY ON ZBOUNDINGBOX.ZMODELID = CITY.zidmtrip  " +
                    " AND CITY.ZREGIONTYPE = CITYREGIONTYPE.ZIDMTRIP " +
                    " WHERE " +
                    " zguide.zidmtrip > 0  " +
                    "  AND ZBOUNDINGBOX.ZMAXLATITUDE NOT NULL " +
                    "  AND ZBOUNDINGBOX.ZMAXLONGITUDE NOT NULL  " +
                    "  AND (" +
                    "  CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1" +
                    "  THEN ZBOUNDINGBOX.zmodeltype = 'city_area' " +
                    "   AND CITYAREA.zparentregion = (" +
                    "  SELECT zidmtrip" +
                    "  FROM zcity" +
                    "  WHERE zcity.zguide = zguide.zidmtrip" +
                    "  ) " +
                    " ELSE " +
                    "CASE WHEN ZGUIDE.ZHASCITYFILTER == 1" +
                    "  THEN ZBOUNDINGBOX.zmodeltype =  'city' " +
                    "   AND CITY.zguide = zguide.zidmtrip " +
                    " ELSE ZBOUNDINGBOX.zmodeltype = 'guide' " +
                    " END " +
                    " END " +
                    ") " +
                    ")", values);

            values.put("zismain", "1");
            // If no row has this id, the flags cleared above stay cleared and false is returned.
            success = dao.update("zcity", "zidmtrip=" + cityId, values) > 0;
            AppSettings.setFreeGuideV4(dao.context, false);
            // Reset after the flag change so that the cache is not reused across it.
            DebugLog.getInstance(dao.context).cache = null;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }

        return success;
    }

    // ---------- single-row readers ----------

    /** Returns the first city ZSKU of the guide whose ZSKU is {@code guideSku}, or null. */
    public static String findCitySku(SqlDatabase dao, String guideSku) {
        try (Cursor cursor = dao.rawQuery(
                " SELECT zcity.ZSKU " +
                        " FROM zguide " +
                        " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip " +
                        " WHERE zguide.zsku= ? ",
                new String[]{guideSku})) {
            // When the guide has no city, the LEFT JOIN yields a row with a NULL ZSKU, which also
            // returns null.
            return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : null;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    /** Returns the localized city/city-area name for a POI id (empty string if none). */
    public static String getPoiCityName(int poiId, SqlDatabase dao) {
        String locale = AppSettings.getLanguageCode(dao.context);
        try (Cursor cursor = dao.rawQuery(" SELECT " +
                "( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 " +
                "THEN " + SqlColumns.localizedName("CITYAREATRANSLATION.zname", "city.zname") +
                " ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 " +
                "THEN " + SqlColumns.localizedName("CITYTRANSLATION.zname", "city.zname") +
                " ELSE " + SqlColumns.localizedName("GUIDETRANSLATION.zname", "zguide.zname") +
                " END  end) " +
                " FROM ZPOI  left join zguide on zguide.zisselected=1 " +
                SqlFilters.filterForCity("ZPOI.ZCITY", locale) +
                SqlFilters.filterForCityArea("ZPOI.ZCITYAREA", locale) +
                " WHERE ZPOI.z_pk=" + poiId, null)) {
            // An empty string means no row was found, but a NULL name can still come back as null.
            return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : "";
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return "";
    }

    /** Returns the ZSKU of the currently-selected city, or an empty string. */
    public static String getSelectedCitySku(SqlDatabase dao) {
        try (Cursor cursor = dao.rawQuery(" SELECT " +
                SqlColumns.localizedName("zcity.ZSKU", "zguide.ZSKU") +
                " FROM zguide" +
                " LEFT JOIN zregiontype ON zregiontype.zsku='city'" +
                " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip" +
                " AND zregiontype.zidmtrip=zcity.zregiontype" +
                " WHERE zguide.zisselected=1 ", null)) {
            // Only the first row is read if more than one guide is selected.
            return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : "";
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return "";
    }

    // ---------- list readers ----------

    /**
     * Returns the city ZSKUs of the guide whose ZSKU is {@code guideSku}.
     * A null cursor or empty result yields an empty list.
     */
    public static ArrayList<String> listCitySkus(SqlDatabase dao, String guideSku) {
        ArrayList<String> result = new ArrayList<>();

        // try-with-resources skips close for a null resource, so a failed query just gives an
        // empty list.
        try (Cursor cursor = CityQueries.queryCitySkus(dao, guideSku)) {
            // A guide without cities still yields one row from the LEFT JOIN, which adds a single
            // null entry.
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }

        return result;
    }

    /**
     * Returns a {@link Cursor} over the city ZSKUs of the guide whose ZSKU is
     * {@code guideSku}, or null on error. The caller closes the cursor.
     */
    public static Cursor queryCitySkus(SqlDatabase dao, String guideSku) {
        // On success, the caller owns the cursor and must close it.
        try {
            return dao.rawQuery(
                    " SELECT zcity.ZSKU FROM zguide " +
                            " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip " +
                            " WHERE " +
                            " zguide.zsku = ? ",
                    new String[]{guideSku});
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        // instanceof rejects null, so equals(null) is false.
        return obj instanceof CityQueries && ((CityQueries) obj).cityId == cityId;
    }
}
