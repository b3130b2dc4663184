/*
 * Static SQLite helpers for the ZVOYAGE table and the rows tied to it: destinations, guides, group
 * infos and ancillaries. Many reads target the row flagged zismain=1, which updateOfflineState
 * sets after clearing the flag on every row. Server JSON reaches the table through
 * fillVoyageValues with buildVoyageJson, and through updateVoyageFromJson; both keep the zjson
 * column that later reads parse for permissions, tracking options and menu data. zstartdate and
 * zenddate hold milliseconds, while ZTIMESTAMP, ZUSERUPDATE and the guide update time hold
 * seconds, and oneDayAgoMillis supplies the shared cut-off between current and past trips. Many
 * helpers log errors through ErrorLogger and return a fallback such as null, -1 or false, and
 * methods that return a cursor leave closing it to the caller.
 */
package com.velbevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.globaltravel.app.R;
import com.velbevik.backend.AccountService;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.services.location.LocationWorker;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.TrackingLauncher;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.database.model.AccountInfo;
import com.velbevik.database.model.TripInfo;
import com.velbevik.time.TimeConverter;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.CipherUtils;
import com.velbevik.tools.DateFormats;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.GrantUtils;
import com.skobbler.ngx.SKMaps;
import com.velbevik.tools.TripUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripEvents;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.travel.segment.FlightSegment;
import com.skobbler.ngx.packages.SKPackageManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class VoyageQueries {

    /**
     * Check if localVoyageId exists without reading the whole row
     */
    public static boolean voyageExists(int voyageIdMtrip, SqlDatabase db) {
        // Negative ids skip the query. The result comes from the row count, so a match for id 0
        // also counts, unlike hasVoyage, which reads the first zidmtrip and requires it to be
        // above zero.
        if (voyageIdMtrip < 0) {
            return false;
        }
        try {
            String query = "SELECT zvoyage.zidmtrip FROM zvoyage  WHERE  zvoyage.zidmtrip=" +
                    String.valueOf(voyageIdMtrip);

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    return cursor.getCount() > 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return false;
    }

    /**
     * Makes the given voyage the main one and recomputes its offline flag.
     *
     * @param voyageIdMtrip trip id, negative values are ignored
     * @return always false
     */
    public static boolean updateOfflineState(int voyageIdMtrip, SqlDatabase db) {
        // The selection event fires before the id check, so listeners hear about negative ids too,
        // while the database stays untouched for them.
        TripEvents.onMainTripSelected(db.context, voyageIdMtrip);
        if (voyageIdMtrip < 0) {
            return false;
        }
        try {
            // These settings are written before the SQL work and stay even if the update below
            // throws.
            AppSettings ps = AppSettings.getInstance(db.context);
            ps.putBoolean("HAS_TRACKING_ACTIVED", true);
            ps.removeKey("KTTSSL");
            // Clearing the flag on every row before setting it for one id leaves only that id's
            // rows marked main; if the id has no row, no voyage is main afterwards.
            clearMainFlag(db);

            // AND binds tighter than OR, so ZISOFFLINE becomes 0 when the trip ended more than a
            // day ago, or when the download_data flag is above zero and ZISOFFLINE is not 1;
            // otherwise it becomes 1. A NULL ZISOFFLINE makes that comparison NULL, which falls to
            // the else branch. Example: a current trip with the flag on and ZISOFFLINE 0 gets 0,
            // while the same trip with ZISOFFLINE 1, or with the flag off, gets 1.
            db.execSQL(" update zvoyage " +
                    " set   ZISOFFLINE= (  " +
                    " case when  ZVOYAGE.zenddate < " + oneDayAgoMillis() + " or " + FeatureFlags.enabledSql("download_data") + ">0 " +
                    " and ZVOYAGE.ZISOFFLINE!=1 then 0 " +
                    " else 1 " +
                    " end " +
                    " ) " +
                    " , zismain=1 " +
                    " where  zvoyage.zidmtrip=" + voyageIdMtrip);
            // Runs last, after the row has its new zismain and ZISOFFLINE values.
            VoyageSync.refresh(voyageIdMtrip, db);
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return false;
    }

    /**
     * Clear the is main flag
     */
    public static boolean clearMainFlag(SqlDatabase db) {
        boolean success = false;
        ContentValues values = new ContentValues();
        try {
            values.put("zismain", "0");
            // A null where clause updates every ZVOYAGE row; the result is true when at least one
            // row changed, so an empty table gives false.
            success = db.update("ZVOYAGE",
                    null, values) > 0;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            values.clear();
        }
        return success;
    }

    private static String oneDayAgoMillis() {
        // Builds a SQL expression rather than a number: current Unix seconds from SQLite times
        // 1000, minus one day in milliseconds, evaluated when the query runs. Example: at
        // 1,700,000,000 s it yields 1,700,000,000,000 - 86,400,000 = 1,699,913,600,000, compared
        // against millisecond columns such as zenddate. A trip that ended 12 hours ago is still
        // above this cut-off and counts as current.
        return " (abs(strftime('%s', datetime('now') ) )*1000 - " + TimeUnit.DAYS.toMillis(1) + ") ";
    }

    /**
     * Cursor     containing id,name, startdate, enddate(last)
     *
     * @param upcoming true for current and coming voyages, false for past ones
     */
    public static Cursor getVoyageCursor(boolean upcoming, SqlDatabase db) {
        // ifnull(zrole,?) maps a NULL role to the first argument, traveler, so such rows pass the
        // traveler, tour_leader and principal filter. Upcoming keeps rows missing either date or
        // with zenddate at or after the cut-off, sorted with undated trips last, then by start
        // date and name; past keeps rows with a real end date before the cut-off, newest end
        // first. Example: a trip that ended 30 hours ago goes to past, one that ended 20 hours ago
        // stays upcoming.
        try {
            // zidmtrip is aliased to _id because Android's CursorAdapter needs that column. The
            // ifnull subquery yields 1 when the voyage has a destination whose zidmtrip is
            // positive, else 0. The caller owns and must close the returned cursor; null comes
            // back on error.
            return db.query("ZVOYAGE",
                    new String[]{
                            "ZVOYAGE.zidmtrip as _id",
                            "ZVOYAGE.ZNAME",
                            "ZVOYAGE.zstartdate",
                            "ZVOYAGE.zenddate",
                            "ZVOYAGE.zidmtrip",
                            "ZVOYAGE.zfirst_product_sku",
                            "ZVOYAGE.ZHEADERURL",
                            "ZVOYAGE.ZCREATORID",
                            " ifnull(" +
                                    "( select zidmtrip" +
                                    " from zdestinations" +
                                    " where zvoyage.zidmtrip=zdestinations .zvoyageid limit 1)" +
                                    ",-1" + ")>0 ",
                            "ZVOYAGE.ZBOOKINGSTATUS"},
                    " ifnull(zvoyage.zrole,?) in (?,?,?) " +
                            "AND ( " + (upcoming ?
                            " ifnull(ZVOYAGE.zenddate,-1) < 1  " +
                                    " or  ifnull(ZVOYAGE.zstartdate,-1) < 1  " +
                                    " or ZVOYAGE.zenddate >= " :
                            "  ifnull(ZVOYAGE.zenddate,-1) >1" +
                                    " and ZVOYAGE.zenddate < ") +
                            oneDayAgoMillis() + ")",
                    new String[]{"traveler", "traveler", "tour_leader", "principal"},
                    upcoming ?
                            "case WHEN  ifnull(ZVOYAGE.zstartdate,-1) < 1  THEN 1 else 0 end asc " +
                                    ", ZVOYAGE.zstartdate asc  " +
                                    ",ZVOYAGE.ZNAME asc " :
                            " ZVOYAGE.zenddate desc  , ZVOYAGE.ZNAME asc ");

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    /**
     * @param statusFilter sql list filter
     * @return cursor having localVoyageId, name, startDate, endDate, booking status
     */
    public static Cursor getVoyageCursorByStatus(String statusFilter, SqlDatabase db) {
        try {
            // Unlike getVoyageCursor, this keeps roles outside traveler, tour_leader and
            // principal; a NULL role makes NOT IN yield NULL, so such rows are excluded. Only
            // current voyages pass the date test, using the same cut-off as the upcoming list.
            String whereClause =
                    " zvoyage.zrole not in (?,?,?) " +
                            " and ( ifnull(ZVOYAGE.zenddate,-1) < 1     or  ifnull(ZVOYAGE.zstartdate,-1) < 1  or ZVOYAGE.zenddate >= " +
                            oneDayAgoMillis() + ") ";

            // statusFilter is spliced verbatim inside IN ( ), so it must already be a SQL list of
            // quoted values such as 'pending','confirmed'; null or empty skips the status filter.
            if (!StringUtils2.isEmpty(statusFilter)) {
                whereClause += " and ZVOYAGE.ZBOOKINGSTATUS in (" + statusFilter + " )";
            }

            // The max column counts distinct non-empty statuses across every voyage, ignoring this
            // query's where clause, so each row carries the same value. The caller closes the
            // cursor; null on error.
            return db.query("ZVOYAGE",

                    new String[]{
                            "ZVOYAGE.zidmtrip as _id",
                            "ZVOYAGE.ZNAME",
                            "ZVOYAGE.zstartdate",
                            "ZVOYAGE.zenddate",
                            "ZVOYAGE.zidmtrip",
                            "ZVOYAGE.zfirst_product_sku",
                            "ZVOYAGE.ZHEADERURL",
                            "ZVOYAGE.ZCREATORID",
                            "ZVOYAGE.ZDATA",
                            " ifnull(( select zidmtrip from zdestinations where zvoyage.zidmtrip=zdestinations .zvoyageid limit 1),-1)>0 ",
                            "ZVOYAGE.ZBOOKINGSTATUS",
                            // number of distinct booking statuses over all voyages
                            " (select count(distinct travel.zbookingstatus) from zvoyage travel where ifnull(travel.zbookingstatus ,'')!='') as max  "},
                    whereClause,
                    new String[]{"traveler", "tour_leader", "principal"},
                    "case WHEN  ifnull(ZVOYAGE.zstartdate,-1) < 1  THEN 1 else 0 end asc " +
                            ", ZVOYAGE.zstartdate asc  ,ZVOYAGE.ZNAME asc ");
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    /**
     * @return trip description
     */
    public static String getMainDescription(SqlDatabase db) {
        try {
            Cursor cursor = null;
            try {
                // Reads the first main row; null when none is flagged, its description is NULL, or
                // the query fails.
                cursor = db.query("ZVOYAGE",
                        new String[]{
                                "ZDESCRIPTION",},
                        "zvoyage.zismain=1", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    /**
     * Returns the zidmtrip of the first main row, or -1 when none is flagged or the query fails;
     * the thread check runs before any database access.
     */
    public static int getMainVoyageId(SqlDatabase db) {
        AppState.checkWorkerThread();
        try {
            String sQuery = " SELECT ZIDMTRIP" +
                    " FROM ZVOYAGE" +
                    " WHERE zvoyage.zismain=1 ";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sQuery, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return -1;
    }

    /**
     * @return trip tracking info
     */
    public static TripInfo getMainTripInfo(SqlDatabase db) {
        AppState.checkWorkerThread();
        try {
            // COALESCE turns NULL timestamps into -1, and ZVOYAGE_LASTEST_UPDATE is the larger of
            // server and user time, both in seconds. Example: ZTIMESTAMP 1,700,000,000 and
            // ZUSERUPDATE NULL give timestamp 1,700,000,000 and lastUpdate 1,700,000,000. The
            // destination subquery returns a destination primary key or NULL, tested below with >
            // 0.
            String sQuery = " SELECT ZVOYAGE.ZIDMTRIP  as ZVOYAGE_ZIDMTRIP" +
                    " , COALESCE(ZTIMESTAMP,-1) as ZVOYAGE_TIMESTAMP" +
                    " , max(COALESCE(ZTIMESTAMP,-1),COALESCE(ZUSERUPDATE,-1)) as ZVOYAGE_LASTEST_UPDATE" +
                    " , (select z_pk from zdestinations where zdestinations.zvoyageid=zvoyage.zidmtrip limit 1) as HAS_AT_LEASE_ONE_DESTINATIONS" +
                    " , zvoyage.ZSHOULDUPDATE as ZVOYAGE_ZSHOULDUPDATE" +
                    ", ZVOYAGE.ZSTARTDATE as ZVOYAGE_ZSTARTDATE" +
                    ", ZVOYAGE.ZENDDATE as ZVOYAGE_ZENDDATE" +
                    ", ZVOYAGE.zgroupid  as ZVOYAGE_ZGROUPID" +
                    " , ZVOYAGE.ZNAME as ZVOYAGE_ZNAME" +
                    ", ZVOYAGE.zjson as ZZVOYAGEJSON" +
                    " , zvoyage.ZIDENTIFIER as ZVOYAGE_IDENTIFIER" +
                    " , zvoyage.ZSMTOKEN as ZVOYAGE_SMTOKEN" +
                    " , zvoyage.ZBOOKINGSTATUS as ZVOYAGE_ZBOOKINGSTATUS" +
                    " FROM ZVOYAGE  WHERE zvoyage.zismain=1 ";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sQuery, null);
                if (cursor != null && cursor.moveToFirst()) {
                    TripInfo tripInfo = new TripInfo();
                    tripInfo.voyageId = cursor.getInt(cursor.getColumnIndex("ZVOYAGE_ZIDMTRIP"));
                    tripInfo.timestamp = cursor.getLong(cursor.getColumnIndex("ZVOYAGE_TIMESTAMP"));
                    tripInfo.lastUpdate = cursor.getLong(cursor.getColumnIndex("ZVOYAGE_LASTEST_UPDATE"));
                    tripInfo.hasDestinations = cursor.getLong(cursor.getColumnIndex("HAS_AT_LEASE_ONE_DESTINATIONS")) > 0;
                    tripInfo.shouldUpdate = cursor.getInt(cursor.getColumnIndex("ZVOYAGE_ZSHOULDUPDATE")) == 1;

                    long startDateInMillis = cursor.getLong(cursor.getColumnIndex("ZVOYAGE_ZSTARTDATE"));
                    long endDateInMillis = cursor.getLong(cursor.getColumnIndex("ZVOYAGE_ZENDDATE"));
                    // we have valid dates
                    if (startDateInMillis > 1 && endDateInMillis > 1) {
                        // Dates stay null unless both stored values are above 1, and
                        // applyTrackingState handles null dates as a separate case. Both values
                        // pass through TimeConverter.convert with true before becoming Date
                        // objects.
                        tripInfo.dates = new Date[]{new Date(TimeConverter.convert(startDateInMillis, true)),
                                                new Date(TimeConverter.convert(endDateInMillis, true))};
                    }

                    tripInfo.name = cursor.getString(cursor.getColumnIndex("ZVOYAGE_ZNAME"));
                    tripInfo.identifier = cursor.getString(cursor.getColumnIndex("ZVOYAGE_IDENTIFIER"));
                    tripInfo.smoochToken = cursor.getString(cursor.getColumnIndex("ZVOYAGE_SMTOKEN"));

                    tripInfo.bookingStatus = cursor.getString(cursor.getColumnIndex("ZVOYAGE_ZBOOKINGSTATUS"));

                    tripInfo.groupId = cursor.getInt(cursor.getColumnIndex("ZVOYAGE_ZGROUPID"));

                    String zJson = cursor.getString(cursor.getColumnIndex("ZZVOYAGEJSON"));
                    if (!StringUtils2.isEmpty(zJson)) {
                        // optBoolean yields false for a missing key, so JSON without these keys
                        // means no tracking allowed and no prompt. Malformed JSON throws here; the
                        // cursor is closed by the finally, the outer catch logs it and the method
                        // returns null.
                        org.json.JSONObject jRoot = new org.json.JSONObject(zJson);
                        tripInfo.allowTracking = jRoot.optBoolean("manage_allow_travellers_tracking");
                        tripInfo.promptBeforeTracking = jRoot.optBoolean("prompt_travellers_before_tracking_gps");
                    }
                    return tripInfo;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    public static long getMainLastUpdate(SqlDatabase db) {
        AppState.checkWorkerThread();
        try {
            // Same max-of-COALESCE value as getMainTripInfo's lastUpdate, in seconds; -1 both when
            // no main row exists and when both timestamps are NULL.
            String sQuery = " SELECT " +
                    " max(COALESCE(ZVOYAGE.ZTIMESTAMP,-1),COALESCE(ZVOYAGE.ZUSERUPDATE,-1)) as ZVOYAGE_LASTEST_UPDATE " +
                    " FROM ZVOYAGE " +
                    " WHERE ZVOYAGE.zismain=1 ";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sQuery, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndex("ZVOYAGE_LASTEST_UPDATE"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return -1;
    }

    public static boolean isCarServiceEnabled(SqlDatabase db) {
        Cursor cursor = null;
        try {
            // FeatureFlags.enabledSql builds a SQL expression evaluated against the main row; a
            // value above zero enables the feature, and no main row or an error gives false.
            cursor = db.rawQuery(" select " + FeatureFlags.enabledSql("car_service_uber") + " from zvoyage " +
                    " where zvoyage.zismain=1 ", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        } finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return false;
    }

    public static boolean isMainOptionEnabled(String field, SqlDatabase db) {
        try {
            // A missing main row, empty JSON or an error returns true, while JSON present without
            // the key returns false through optBoolean. Example: {} gives false, no main voyage
            // gives true.
            org.json.JSONObject jRoot = getMainJson(db);
            if (jRoot != null) {
                return jRoot.optBoolean(field);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return true;
    }

    public static org.json.JSONObject getMainJson(SqlDatabase db) {
        try {
            Cursor cursor = null;
            try {
                String sQuery = " SELECT ZVOYAGE.zjson" +
                        " FROM ZVOYAGE" +
                        " WHERE zvoyage.zismain=1 ";
                // Parses a fresh JSONObject on each call; null when there is no main row, its
                // zjson is empty, or parsing fails.
                cursor = db.rawQuery(sQuery, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String zJson = cursor.getString(0);
                    if (!StringUtils2.isEmpty(zJson)) {
                        return new org.json.JSONObject(zJson);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    public static boolean saveUserShipStop(org.mapsforge.a.a.a_2 location, SqlDatabase db) {
        // The write runs only when location is non-null and location.h() is true; otherwise false
        // is returned with nothing written. Every row flagged main gets the coordinates, and the
        // expiration comes from AccountQueries.shipStopExpiration.
        if (location != null && location.h()) {
            boolean success = false;
            ContentValues values = new ContentValues();
            try {
                values.put("ZUSERSHIPSTOPLON", location.getLongitude());
                values.put("ZUSERSHIPSTOPLAT", location.getLatitude());
                values.put("ZUSERSHIPSTOPEXPIRATION",
                        AccountQueries.shipStopExpiration(db));

                success = db.update("ZVOYAGE",
                        "ZVOYAGE.zismain=1", values) > 0;
            } catch (Throwable e) {
                ErrorLogger.log(e, false);
            } finally {
                values.clear();
            }
            return success;
        }

        return false;
    }

    /**
     * @return boolean array containing booleans values in the following order
     * 0: at least one voyage exists
     * 1: a voyage has not started yet or has no start date,
     * 2: need to update the guide tables
     */
    public static boolean[] getGroupFlags(SqlDatabase db) {
        try {
            Cursor cursor = null;
            try {
                long updatedGuideDateSecond = -1;
                // The outer SELECT reads ZVOYAGE with limit 1, so an empty table yields no row and
                // the method returns null. Column 0 is the first voyage's zidmtrip, column 1 the
                // id of any voyage with no start date or a start at or after the converted current
                // time, and column 2 the update time, in seconds, of the zguide row with that
                // fixed sku.
                cursor = db.rawQuery(" SELECT " +
                        " zvoyage.zidmtrip , " +
                        "(SELECT ZVOYAGE.zidmtrip" +
                        " FROM zvoyage " +
                        " WHERE " +
                        "   ifnull(ZVOYAGE.zstartdate,-1) < 1 " +
                        " or ZVOYAGE.zstartdate >= " + TimeConverter.convert(System.currentTimeMillis(), false) +
                        " limit 1 ) , " +
                        "(select ZGUIDE.ZTRAVELUPDATE" +
                        " from zguide " +
                        " where  zsku='global_travel_app' )" +
                        "  FROM ZVOYAGE " +
                        " limit 1 ", null);
                if (cursor != null && cursor.moveToFirst()) {
                    updatedGuideDateSecond = cursor.getLong(2);
                    // The guide counts as obsolete when its update time is below 1, or when the
                    // device is online and at least 3600 seconds have passed. Example: updated
                    // 5,400 s ago while online gives true; the same while offline gives false.
                    boolean isGuideObsolete = updatedGuideDateSecond < 1 ||
                            (NetworkUtils.isOnline(db.context) &&
                                    TimeConverter.secondsBetween(updatedGuideDateSecond * 1000, System.currentTimeMillis()) >= 3600);
                    return new boolean[]{cursor.getInt(0) > 0, cursor.getInt(1) > 0, isGuideObsolete};
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    /**
     * @param db needs to run on a worker thread
     * @return ids of the scheduled, confirmed, non-approver voyages that are current or main
     */
    public static ArrayList<Integer> getScheduledVoyageIds(SqlDatabase db) {
        ArrayList<Integer> result = new ArrayList<>();
        Cursor cr = null;
        try {

            // A voyage qualifies when it is current or flagged main, is scheduled, and has a NULL
            // or confirmed booking status; the parentheses keep the date test and zismain together
            // ahead of the AND conditions.
            String sQuery =
                    " SELECT " +
                            "ZVOYAGE.zidmtrip, " +
                            "ZVOYAGE.zjson " +
                            " FROM ZVOYAGE " +
                            " WHERE " +
                            "( " +
                            "(   ifnull(ZVOYAGE.zenddate,-1) < 1  or " +
                            " ifnull(ZVOYAGE.zstartdate,-1) < 1  or " +
                            "ZVOYAGE.zenddate >= " + oneDayAgoMillis() +
                            " ) " +
                            " or " +
                            "zvoyage.zismain" +
                            " ) " +
                            " and zvoyage.ZISSCHEDULED=1" +
                            "   and " +
                            "ifnull(ZVOYAGE.ZBOOKINGSTATUS,'confirmed')='confirmed'";

            cr = db.rawQuery(sQuery, null);
            // Rows with empty zjson are skipped, and rows whose JSON role is an approver are left
            // out. A JSON parse error leaves the loop through the catch, so ids collected before
            // that row are still returned.
            while (cr != null && cr.moveToNext()) {
                String zJson = cr.getString(1);

                if (!StringUtils2.isEmpty(zJson)) {
                    org.json.JSONObject jRoot = new org.json.JSONObject(zJson);

                    if (!Roles.isApprover(jRoot.optString("role"))) {
                        result.add(cr.getInt(0));
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(cr);
        }
        return result;
    }

    public static String getMainIdentifier(SqlDatabase db) {
        Cursor cursor = null;
        try {
            // Unlike getMainDescription and getMainVoyageName, this returns an empty string rather
            // than null when no main row exists or the query fails.
            cursor = db.rawQuery("SELECT ZVOYAGE.ZIDENTIFIER" +
                    " FROM ZVOYAGE" +
                    " WHERE zvoyage.zismain=1", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public static AccountInfo getMainFlightOptions(SqlDatabase db) {
        try {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(" SELECT ZVOYAGE.zjson FROM ZVOYAGE" +
                        " WHERE zvoyage.zismain=1 ", null);
                if (cursor != null && cursor.moveToFirst()) {
                    String zJson = cursor.getString(0);
                    if (!StringUtils2.isEmpty(zJson)) {
                        // Returns null when no main row exists or its zjson is empty; missing
                        // booleans read as false and missing strings as empty through optBoolean
                        // and optString.
                        org.json.JSONObject jRoot = new org.json.JSONObject(zJson);
                        AccountInfo result = new AccountInfo();
                        result.canManageFlight = jRoot.optBoolean("user_can_manage_flight");
                        result.canOnlineCheckIn = jRoot.optBoolean("user_can_online_check_in");
                        result.manageFlightWebsite = jRoot.optString("manage_flight_website");
                        result.manageFlightLocation = jRoot.optString("manage_flight_location");
                        return result;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }
        return null;
    }

    public static boolean hasAnyVoyage(SqlDatabase db) {
        boolean hasVoyage = false;
        Cursor cursor = null;
        try {
            // Reads the first row's zidmtrip instead of counting, so a table whose first row has
            // an id of zero or below reports false.
            cursor = db.rawQuery(" SELECT zidmtrip" +
                    " FROM ZVOYAGE" +
                    " limit 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                hasVoyage = cursor.getInt(0) > 0;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return hasVoyage;
    }

    public static boolean hasMainVoyage(SqlDatabase db) {
        boolean hasVoyage = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(" SELECT zidmtrip" +
                    " FROM ZVOYAGE" +
                    " WHERE zvoyage.zismain=1 ", null);
            // Counts every row flagged main, so any count above zero gives true.
            if (cursor != null) {
                hasVoyage = cursor.getCount() > 0;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return hasVoyage;
    }

    /**
     * @return array having
     * <ol>
     * <li>0 : at least one voyage exists : true or false
     * <li>1 : a voyage has not started yet : true or false
     * <li>2 : guide tables need an update : true or false
     * <li>3 : userGroup id
     * </ol>
     */
    public static Object[] getMainStatusArray(SqlDatabase db) {
        // Group id subquery: it takes group info rows whose positive zgroupid equals the main
        // voyage's ZGROUPID, or whose zuser equals the current user, sorts them by zuser
        // descending and keeps the first; its zgroupid becomes column 3 below.
        String str = " select  " +
                "zgroupinfo.zgroupid " +
                " from zgroupinfo " +
                " left join zvoyage on " +
                "zvoyage.zismain=1 " +
                " where  " +
                "(zgroupinfo.zgroupid>0 " +
                " and zgroupinfo.zgroupid=" +
                "zvoyage.ZGROUPID) " +
                "or zgroupinfo.zuser=" + AppSettings.getUserId(db.context) +
                " order by zgroupinfo.zuser" +
                " desc limit 1 ";

        Cursor cursor = null;
        try {
            // Same first three columns as getGroupFlags plus the group id subquery; an empty
            // ZVOYAGE table again yields no row and a null result.
            String query =
                    " SELECT " +
                            " zvoyage.zidmtrip , " +
                            "(SELECT ZVOYAGE.zidmtrip" +
                            " FROM zvoyage " +
                            " WHERE " +
                            "   ifnull(ZVOYAGE.zstartdate,-1) < 1 " +
                            " or ZVOYAGE.zstartdate >= " + TimeConverter.convert(System.currentTimeMillis(), false) +
                            " limit 1 ) , " +
                            "(select ZGUIDE.ZTRAVELUPDATE" +
                            " from zguide " +
                            " where  zsku='global_travel_app' ) ," +
                            "(" + str + ")" +
                            " FROM ZVOYAGE " +
                            " limit 1 ";

            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                long updatedGuideDateSecond = cursor.getLong(2);
                // Same obsolescence rule as getGroupFlags: an update time below 1, or online and
                // at least 3600 seconds old.
                boolean isGuideObsolete = updatedGuideDateSecond < 1 ||
                        (NetworkUtils.isOnline(db.context) &&
                                TimeConverter.secondsBetween(updatedGuideDateSecond * 1000, System.currentTimeMillis()) >= 3600);

                return new Object[]{
                        cursor.getInt(0) > 0,
                        cursor.getInt(1) > 0,
                        isGuideObsolete,
                        cursor.getInt(3)
                };
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    public static boolean updateVoyageFromJson(int voyageIdMtrip, org.json.JSONObject responseJson, SqlDatabase db) throws Throwable {
        AppSettings lPS = AppSettings.getInstance(db.context);

        // Group infos are saved before the voyage row is touched, so they persist even if a later
        // step throws.
        org.json.JSONArray groupInfos = responseJson.optJSONArray("group_infos");
        GroupInfo.saveFromJson(db, groupInfos, -1, true, true);

        ContentValues values = new ContentValues();
        values.put("ZGROUPID", getGroupId(responseJson));
        values.put("zdescription", responseJson.optString("description"));
        values.put("zshouldupdate", "0");
        values.put("ZROLE", StringUtils2.orDefault(responseJson.optString("role"), "traveler"));

        values.put("ZIDENTIFIER", responseJson.optString("identifier"));
        values.put("ZSMTOKEN", responseJson.optString("smooch_token"));

        // ZDATA holds the travelers value after CipherUtils.encrypt, keyed by CipherUtils.buildKey
        // over three app string resources.
        values.put("ZDATA", CipherUtils.encrypt(CipherUtils.buildKey(db.context.getString(R.string.ASDADFGTT_sk), db.context.getString(R.string.ASDADFGTT_em), db.context.getString(R.string.ASDADFGTT_ss)), responseJson.optString("travelers")));

        boolean trackingChanged = false;
        // The zjson merge happens only when the voyage already has local JSON; with none, zjson is
        // left unchanged and trackingChanged stays false, so the method returns false even when
        // the update succeeds.
        String localJsonString = getVoyageJson(db, voyageIdMtrip);
        if (!StringUtils2.isEmpty(localJsonString)) {
            try {
                // org.json's put removes the key when the value is null, so arrays absent from the
                // response, such as menu_items, are dropped from the stored JSON rather than kept.
                org.json.JSONObject localJson = new org.json.JSONObject(localJsonString);
                localJson.put("manage_flight_website", responseJson.optString("manage_flight_website"));
                localJson.put("manage_flight_location", responseJson.optString("manage_flight_location"));
                localJson.put("description", responseJson.optString("description"));
                localJson.put("booking_status", responseJson.optString("booking_status"));
                localJson.put("public_url", responseJson.optString("public_url"));
                localJson.put("has_journal", responseJson.optBoolean("has_journal"));
                localJson.put("is_tour_leader", responseJson.optBoolean("is_tour_leader"));
                localJson.put("user_can_manage_flight", responseJson.optBoolean("user_can_manage_flight"));
                localJson.put("user_can_online_check_in", responseJson.optBoolean("user_can_online_check_in"));
                localJson.put("manage_allow_travellers_tracking", responseJson.optBoolean("manage_allow_travellers_tracking"));
                localJson.put("prompt_travellers_before_tracking_gps", responseJson.optBoolean("prompt_travellers_before_tracking_gps"));
                localJson.put("user_can_edit_destination_itinerary", responseJson.optBoolean("user_can_edit_destination_itinerary"));
                localJson.put("menu_items", responseJson.optJSONArray("menu_items"));
                localJson.put("role", StringUtils2.orDefault(responseJson.optString("role"), "traveler"));
                localJson.put("mobile_header_pictures", responseJson.optJSONArray("mobile_header_pictures"));
                localJson.put("trip_information_documents", responseJson.optJSONArray("trip_information_documents"));

                String serializedJson = localJson.toString();
                values.put("zjson", serializedJson);
                // The comparison ignores case, so a change only in letter case counts as no
                // change. Example: local has_journal false and response true make the strings
                // differ, giving true.
                trackingChanged = !localJsonString.equalsIgnoreCase(serializedJson);
            } catch (Throwable t) {
                ErrorLogger.log(t, false);
            } finally {
                // These settings are written whenever local JSON existed, including when the merge
                // above threw.
                lPS.removeKey("KTTSSL");
                lPS.putBoolean("HAS_TRACKING_ACTIVED", true);
            }
        }

        // True only when a row with this id was updated and the merged JSON differs; a missing row
        // gives false. Exceptions from the update itself reach the caller.
        return db.update(
                "ZVOYAGE",
                "zidmtrip" +
                        "=" + String.valueOf(voyageIdMtrip),
                values) > 0 && trackingChanged;

    }

    /**
     * @param responseJson json
     * @return only returns the first findable gid
     */
    public static int getGroupId(org.json.JSONObject responseJson) {
        // Example: group_infos [{"group_id":42},{"group_id":7}] gives 42; an empty array or a
        // non-object first element gives -1; a first object without group_id gives 0, because
        // optInt defaults to 0.
        org.json.JSONArray groupInfos = responseJson.optJSONArray("group_infos");
        if (groupInfos != null) {
            org.json.JSONObject zeroIdx = groupInfos.optJSONObject(0);
            if (zeroIdx != null) {
                return zeroIdx.optInt("group_id");
            }
        }
        return -1;
    }

    private static String getVoyageJson(SqlDatabase db, int voyageIdMtrip) {
        Cursor cursor = null;
        try {
            // Returns the stored zjson for this id, or null when no row matches or the query
            // fails; updateVoyageFromJson compares its merged result against this string.
            cursor = db.rawQuery(
                    " SELECT zjson " +
                            " FROM ZVOYAGE " +
                            " WHERE  zvoyage.ZIDMTRIP=" + String.valueOf(voyageIdMtrip),
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return null;
    }

    public static boolean saveShipStop(org.mapsforge.a.a.a_2 location, long expirationMillis, SqlDatabase db) {
        // Same write as saveUserShipStop, but the caller supplies the expiration instead of
        // AccountQueries computing it.
        if (location != null && location.h()) {
            boolean success = false;
            ContentValues values = new ContentValues();
            try {
                values.put("ZUSERSHIPSTOPLON", location.getLongitude());
                values.put("ZUSERSHIPSTOPLAT", location.getLatitude());
                values.put("ZUSERSHIPSTOPEXPIRATION",
                        expirationMillis);

                success = db.update("ZVOYAGE",
                        "ZVOYAGE.zismain=1", values) > 0;
            } catch (Throwable e) {
                ErrorLogger.log(e, false);
            } finally {
                values.clear();
            }
            return success;
        }

        return false;
    }

    /**
     * @param voyageIdMtrip negative values return -1 for every entry
     * @return timestamp, latest update and first destination key of the voyage
     */
    public static long[] getVoyageTimestamps(SqlDatabase db, int voyageIdMtrip) {
        // Timestamps are in seconds and -1 when NULL. Example: ZTIMESTAMP 100 and ZUSERUPDATE 250
        // give 100 and 250 in the first two slots; ZUSERUPDATE NULL gives 100 and 100.
        if (voyageIdMtrip < 0) {
            return new long[]{-1, -1, -1};
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT " +
                            " COALESCE(ZTIMESTAMP,-1),max(COALESCE(ZTIMESTAMP,-1),COALESCE(ZUSERUPDATE,-1)) " +
                            ", (select z_pk from zdestinations" +
                            " where zdestinations.zvoyageid=zvoyage.zidmtrip" +
                            " limit 1)" +
                            " as HAS_AT_LEASE_ONE_DESTINATIONS" +
                            " FROM ZVOYAGE" +
                            " WHERE zidmtrip=" + String.valueOf(voyageIdMtrip),
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(cursor.getColumnIndex("HAS_AT_LEASE_ONE_DESTINATIONS"))};
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(cursor);
        }
        return new long[]{-1, -1, -1};
    }

    /**
     * Deletes every voyage row
     */
    public static boolean deleteAllVoyages(SqlDatabase db) {
        boolean success = false;
        try {
            // delete returns a row count, so >= 0 holds whenever the call returns; the result is
            // false only when it throws.
            success = db.delete("zvoyage", null, null) >= 0;
        } catch (Throwable t) {
            ErrorLogger.log(t, false);
        }
        return success;
    }

    public static boolean hasVoyage(SqlDatabase db, int voyageIdMtrip) {
        Cursor cursor = null;
        try {
            String sQuery =
                    "SELECT zidmtrip " +
                            " FROM zvoyage " +
                            " WHERE zidmtrip=" + String.valueOf(voyageIdMtrip);
            cursor = db.rawQuery(sQuery, null);
            // Reads the first match's zidmtrip, so an id of zero or below gives false even if such
            // a row exists.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static void touchUserUpdate(int voyageIdMtrip, SqlDatabase db) {
        // ZUSERUPDATE is stored in seconds. Example: 1,700,000,123,456 ms becomes 1,700,000,123.
        // There is no catch, so SQL errors reach the caller.
        String updateQuery = " update ZVOYAGE" +
                " set ZUSERUPDATE=" + System.currentTimeMillis() / 1000 +
                " WHERE "
                + " zidmtrip=" + voyageIdMtrip;
        db.execSQL(updateQuery);
    }

    public static boolean clearShipStop(SqlDatabase db) {
        boolean success = false;
        ContentValues values = new ContentValues();
        try {
            // -500 lies outside both the latitude and the longitude range, a value no real
            // coordinate takes; expiration -1 goes with it. Only rows flagged main change.
            values.put("ZUSERSHIPSTOPLON", -500.0);
            values.put("ZUSERSHIPSTOPLAT", -500.0);
            values.put("ZUSERSHIPSTOPEXPIRATION", -1);

            success = db.update("ZVOYAGE",
                    "ZVOYAGE.zismain=1", values) > 0;
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            values.clear();
        }
        return success;
    }

    public static void fillVoyageValues(int voyageIdMtrip,
                                        org.json.JSONObject responseJson,
                                        ContentValues values,
                                        SqlDatabase db) throws Throwable {

        // The caller's ContentValues is filled in place and written; a null response returns
        // before anything changes.
        if (responseJson == null) {
            return;
        }

        // Dates parse as GMT into epoch milliseconds; a malformed date throws out of this method
        // before the update, so nothing is written. Empty date strings leave those columns out of
        // the update.
        SimpleDateFormat simpleDateFormat = DateFormats.dateFormat();
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        String startDateString = responseJson.optString("start_date");
        if (!StringUtils2.isEmpty(startDateString)) {
            values.put("zstartdate", simpleDateFormat.parse(startDateString).getTime());
        }

        String endDateString = responseJson.optString("end_date");
        if (!StringUtils2.isEmpty(endDateString)) {
            values.put("zenddate", simpleDateFormat.parse(endDateString).getTime());
        }

        values.put("zname", responseJson.optString("name"));
        values.put("zdescription", responseJson.optString("description"));

        values.put("ZTRAVELTYPE", responseJson.optString("voyage_type"));
        values.put("ZCREATORID", responseJson.optInt("creator_id"));
        values.put("ZGROUPID", getGroupId(responseJson));
        values.put("ZIDENTIFIER", responseJson.optString("identifier"));
        values.put("ZSMTOKEN", responseJson.optString("smooch_token"));
        values.put("ZBOOKINGSTATUS", responseJson.optString("booking_status"));
        values.put("ZROLE", StringUtils2.orDefault(responseJson.optString("role"), "traveler"));
        // The server's time of this copy (ms), kept in seconds like ZUSERUPDATE: get_voyage sends it back.
        values.put("ZTIMESTAMP", responseJson.optLong("last_update") / 1000);

        // zjson is rebuilt from the response, replacing the whole stored JSON, unlike
        // updateVoyageFromJson, which merges into it.
        values.put("zjson", buildVoyageJson(responseJson).toString());

        org.json.JSONArray scores = responseJson.optJSONArray("safety_scores");
        // 1 only for a non-empty safety_scores array; hasSafetyScores reads this column for the
        // main voyage.
        values.put("ZHASSAFETYSCORES", scores != null && scores.length() > 0 ? 1 : 0);

        // This is an update, not an insert, so the voyage row must already exist; the affected-row
        // count is ignored. Documents, group infos and the VoyageSync refresh follow in that
        // order.
        db.update("ZVOYAGE", "zidmtrip" +
                "=" + String.valueOf(voyageIdMtrip), values);
        com.velbevik.dao.services.sync.TripDataLoader.saveDocumentList(voyageIdMtrip, responseJson.optJSONArray("trip_information_documents"), db.context);

        // store the voyage's group infos
        org.json.JSONArray groupInfos = responseJson.optJSONArray("group_infos");
        GroupInfo.saveFromJson(db, groupInfos, -1, true, true);
        VoyageSync.refresh(voyageIdMtrip, db);
    }

    private static org.json.JSONObject buildVoyageJson(org.json.JSONObject responseJson) throws org.json.JSONException {
        // Builds the zjson snapshot that getMainTripInfo, getMainFlightOptions,
        // isMainOptionEnabled and accountFromCursor parse. Missing booleans become false, missing
        // strings empty, and role falls back to traveler; missing arrays end up as absent keys
        // because put with null adds nothing.
        org.json.JSONObject jRoot = new org.json.JSONObject();

        jRoot.put("voyage_type", responseJson.optString("voyage_type"));

        jRoot.put("has_journal", responseJson.optBoolean("has_journal"));
        jRoot.put("mobile_header_pictures", responseJson.optJSONArray("mobile_header_pictures"));
        jRoot.put("trip_information_documents", responseJson.optJSONArray("trip_information_documents"));

        jRoot.put("manage_allow_travellers_tracking", responseJson.optBoolean("manage_allow_travellers_tracking"));
        jRoot.put("prompt_travellers_before_tracking_gps", responseJson.optBoolean("prompt_travellers_before_tracking_gps"));
        jRoot.put("user_can_edit_destination_itinerary", responseJson.optBoolean("user_can_edit_destination_itinerary"));

        jRoot.put("user_can_manage_flight", responseJson.optBoolean("user_can_manage_flight"));
        jRoot.put("user_can_online_check_in", responseJson.optBoolean("user_can_online_check_in"));
        jRoot.put("manage_flight_location", responseJson.optString("manage_flight_location"));
        jRoot.put("manage_flight_website", responseJson.optString("manage_flight_website"));

        jRoot.put("is_tour_leader", responseJson.optBoolean("is_tour_leader"));
        jRoot.put("smooch_token", responseJson.optString("smooch_token"));
        jRoot.put("group_id", getGroupId(responseJson));
        jRoot.put("is_tour_leader", responseJson.optBoolean("is_tour_leader"));
        jRoot.put("public_url", responseJson.optString("public_url"));
        jRoot.put("identifier", responseJson.optString("identifier"));
        jRoot.put("description", responseJson.optString("description"));
        jRoot.put("menu_items", responseJson.optJSONArray("menu_items"));
        jRoot.put("group_infos", responseJson.optJSONArray("group_infos"));

        jRoot.put("creator_id", responseJson.optInt("creator_id"));
        jRoot.put("role", StringUtils2.orDefault(responseJson.optString("role"), "traveler"));
        jRoot.put("booking_status", responseJson.optString("booking_status"));
        return jRoot;
    }

    public static boolean deleteVoyage(int voyageIdMtrip, boolean forceUpdate, SqlDatabase db) {

        Cursor c = null;
        try {
            // Same current-voyage test as the upcoming list: no end date, no start date, or an end
            // at or after the one-day cut-off. Only other voyages passing it keep a sku or airport
            // from being deleted.
            final String endadsTabClause = " AND " +
                    "(  ifnull(ZVOYAGE.zenddate,-1) < 1  " +
                    " or  ifnull(ZVOYAGE.zstartdate,-1) < 1  " +
                    " or ZVOYAGE.zenddate >= " +
                    oneDayAgoMillis() + ")";

            // quoted list of the guide skus and airport keys that no other current voyage uses
            String selectString = " SELECT " +
                    " group_concat( '''' || sku || '''' ) " +
                    "from(" +
                    "  select distinct " +
                    "zdestinations.zguidesku as sku " +
                    "from zvoyage" +
                    " left join zdestinations" +
                    " on zdestinations.zvoyageid=zvoyage.zidmtrip " +
                    " where  " +
                    "zvoyage.zidmtrip= " + voyageIdMtrip +
                    " and  ifnull(zdestinations.ztransport_type,'') != 'Plane'" +
                    " and  ifnull(zdestinations.ztransport_type,'') != 'Private Flight'" +
                    " and ifnull(zdestinations.zguidesku,'')!=''" +

                    "  and zdestinations.zguidesku" +
                    " not in (" +

                    "  select distinct " +
                    "zdestinations.zguidesku" +
                    "   from zvoyage" +
                    "  left join zdestinations" +
                    " on zdestinations.zvoyageid=zvoyage.zidmtrip" +
                    "  where  zvoyage.zidmtrip!= " + voyageIdMtrip + endadsTabClause +
                    "  and ifnull(zdestinations.zguidesku,'')!=''" +
                    "  and  ifnull(zdestinations.ztransport_type,'') !=  'Plane'" +
                    "  and  ifnull(zdestinations.ztransport_type,'') !=  'Private Flight'" +
                    "  ) " +

                    " union " +

                    // departure airports of this voyage
                    "   select distinct LOWER(zdestinations.zdeparture_iata) || '_airport' " +
                    " as sku " +
                    " from zvoyage" +
                    "  left join zdestinations" +
                    " on zdestinations.zvoyageid=zvoyage.zidmtrip" +
                    "  where zvoyage.zidmtrip= " + voyageIdMtrip +
                    " and  ifnull(zdestinations.ztransport_type,'') " +
                    " in (" +
                    "  'Plane'  , 'Private Flight'" +
                    ") " +

                    " and zdestinations.zdeparture_iata" +
                    " not in (" +

                    "  select distinct " +
                    "zdestinations.zdeparture_iata" +
                    "   from zvoyage" +
                    "  left join zdestinations" +
                    " on zdestinations.zvoyageid=zvoyage.zidmtrip" +
                    "  where  zvoyage.zidmtrip!= " + voyageIdMtrip +
                    "  and ifnull(zdestinations.zdeparture_iata,'')!='' " +
                    endadsTabClause +
                    " and  ifnull(zdestinations.ztransport_type,'') " +
                    " in (" +
                    "  'Plane'  , 'Private Flight'" +
                    ") " +

                    ") " +

                    " union " +
                    // arrival airports of this voyage
                    "   select distinct LOWER(zdestinations.zarrival_iata) || '_airport' " +
                    " as sku " +
                    " from zvoyage" +
                    "  left join zdestinations" +
                    " on zdestinations.zvoyageid=zvoyage.zidmtrip" +
                    "  where zvoyage.zidmtrip= " + voyageIdMtrip +

                    " and  ifnull(zdestinations.ztransport_type,'') " +
                    "  in (" + "  'Plane'  , 'Private Flight'" + ") " +

                    " and zdestinations.zarrival_iata" +
                    " not in (" +

                    "  select distinct " +
                    "zdestinations.zarrival_iata" +
                    "   from zvoyage" +
                    "  left join zdestinations" +
                    " on zdestinations.zvoyageid=zvoyage.zidmtrip" +
                    "  where  zvoyage.zidmtrip!= " + voyageIdMtrip +
                    endadsTabClause +
                    "  and ifnull(zdestinations.zarrival_iata,'')!=''" +

                    "  and  ifnull(zdestinations.ztransport_type,'') " +
                    " in (" + "  'Plane'  , 'Private Flight'" + ") " +

                    ") " +
                    ") ";

            // The query yields one comma-joined string of single-quoted keys, e.g.
            // 'a','b','x_airport', ready to splice into an IN list, or null when nothing
            // qualifies. Guide skus come from this voyage's non-flight destinations that no other
            // current voyage uses. Airport keys are the lowercased departure and arrival codes
            // plus _airport, taken from this voyage's flights, and dropped when another current
            // voyage flies the same code.
            c = db.rawQuery(selectString, null);
            if (c != null && c.moveToFirst()) {
                Context context = db.context;
                String skuValues = c.getString(0);

                // group_concat yields NULL when nothing qualifies, so the package and file cleanup
                // is skipped and only the row changes below run.
                if (!StringUtils2.isEmpty(skuValues)) {
                    AppSettings.getInstance(context);
                    // Must run before the ZDESTINATIONS rows are deleted below, since it reads
                    // this voyage's destinations for their package lists.
                    deleteOfflinePackages(voyageIdMtrip, skuValues, db);
                    // Reads zguide and zboundingbox for these skus; keep it ahead of
                    // deleteGuideCascade, which works on the same sku list.
                    deleteGuidePackages(db, skuValues);
                    GuideQueries.deleteGuideCascade(db, skuValues);

                    FileStorage rs = FileStorage.getInstance(context);
                    File guideFileFolders = new File(rs.guidesDir + "/");
                    guideFileFolders.mkdirs();

                    // Stripping quotes and splitting on commas turns the SQL list back into keys.
                    // Example: 'a','x_airport' becomes a and x_airport, and each has its archive
                    // file deleted and its extracted directory removed recursively.
                    String[] blocks = skuValues.replace("'", "").split(",");
                    for (String block : blocks) {

                        File oldDV = new File(rs.guideArchivePath(block));
                        oldDV.delete();

                        File oldExtractedDV = new File(rs.getGuideDir(block));
                        FileUtils.deleteRecursively(oldExtractedDV);
                    }
                }
            }

            // Destination rows go only after the sku query and the package cleanup, which both
            // read them.
            db.delete("ZDESTINATIONS",
                    "zvoyageid=" + String.valueOf(voyageIdMtrip));

            // forceUpdate removes the voyage row; otherwise the row stays with zshouldupdate=1 and
            // both timestamps at -1, the value the COALESCE reads above use for a missing
            // timestamp.
            if (forceUpdate) {
                db.delete("ZVOYAGE", "zidmtrip" +
                        "=" + String.valueOf(voyageIdMtrip));
            } else {
                ContentValues values = new ContentValues();
                values.put("zshouldupdate", "1");
                values.put("ZUSERUPDATE", -1);
                values.put("ZTIMESTAMP", -1);

                db.update("ZVOYAGE",
                        "zidmtrip=" + String.valueOf(voyageIdMtrip),
                        values);
            }

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(c);
        }
        // true is returned on every path, including after a logged error.
        return true;
    }

    private static void deleteOfflinePackages(int voyageIdMtrip, String sqlSkuList, SqlDatabase db) {
        Cursor c = null;
        try {
            // ZSKPKG holds a comma-separated list of package names; only destinations of this
            // voyage whose guide sku is in the list and whose list is non-empty are read.
            c = db.rawQuery(
                    " SELECT " +
                            "distinct (ZDESTINATIONS.zidmtrip) " +
                            " , ZDESTINATIONS.ZGUIDESKU " +
                            " , ZDESTINATIONS.ZSKPKG " +
                            " FROM ZDESTINATIONS " +
                            " WHERE "
                            + " ZDESTINATIONS.zvoyageid = " + voyageIdMtrip +
                            " AND ZDESTINATIONS.ZGUIDESKU in( " + sqlSkuList + ")" +
                            "  and ifnull(ZDESTINATIONS.ZSKPKG,'')!='' "
                    , null);
            // be sure skpackages are loaded
            SKMaps.getInstance();
            while (c != null && c.moveToNext()) {
                String skpkg = c.getString(2);
                try {
                    // Each package is removed only if installed, and a failure on one is logged
                    // without stopping the rest.
                    String[] skPackages = skpkg.split(",");
                    for (String skPackage : skPackages) {
                        try {
                            if (TripUtils.isOfflinePackageInstalled(skPackage, db.context)) {
                                SKPackageManager.getInstance().deleteOfflinePackage(skPackage);
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex, false);
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex, false);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static void deleteGuidePackages(SqlDatabase db, String sqlSkuList) {
        Cursor c = null;
        try {
            // An empty list returns before the query, so no SKMaps instance is requested.
            if (StringUtils2.isEmpty(sqlSkuList)) {
                return;
            }
            // The not-null test on a zboundingbox column drops guides without a bounding box, so
            // the left join acts as an inner join here.
            c = db.rawQuery(
                    " select zboundingbox.zmappackage " +
                            " from zguide " +
                            " left join zboundingbox" +
                            " on zguide.zidmtrip=zmodelid " +
                            " and zboundingbox.zmodeltype= 'guide'" +
                            " where  zboundingbox.zmappackage not null " +
                            " and   zguide.zsku in ( " + sqlSkuList + ")"
                    , null);
            // be sure skpackages are loaded
            SKMaps.getInstance();
            while (c != null && c.moveToNext()) {
                // Rows with an empty package name are skipped; a failure on one package is logged
                // and the loop goes on.
                String skPackage = c.getString(0);
                if (StringUtils2.isEmpty(skPackage)) {
                    continue;
                }
                try {
                    if (TripUtils.isOfflinePackageInstalled(skPackage, db.context)) {
                        SKPackageManager.getInstance().deleteOfflinePackage(skPackage);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex, false);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        } finally {
            NetworkUtils.closeQuietly(c);
        }
    }

    public static String getMainVoyageName(SqlDatabase db) {
        Cursor c = null;
        try {

            String sQuery = " SELECT" +
                    "   ZNAME" +
                    " as ZVOYAGE_ZNAME" +
                    " FROM ZVOYAGE " +
                    " WHERE zvoyage.zismain=1 ";

            // Null when no main row exists or the query fails.
            c = db.rawQuery(sQuery, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(c);
        }
        return null;
    }

    public static int getMainTripId(SqlDatabase db) {
        Cursor c = null;
        try {
            // Same result as getMainVoyageId without its thread check; -1 means no main voyage.
            String sQuery = " SELECT zidmtrip " +
                    " FROM ZVOYAGE " +
                    " WHERE  zvoyage.zismain=1 ";
            c = db.rawQuery(sQuery, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(c);
        }
        return -1;
    }

    /**
     * @return true if we could edit the timestamps
     */
    public static boolean resetUpdateTimestamps(SqlDatabase db) {
        boolean resetSuccess = false;
        ContentValues values = new ContentValues();
        // Only main rows are reset, and there is no catch, so database errors reach the caller;
        // false means no row is flagged main.
        values.put("ZUSERUPDATE", -1);
        values.put("ZTIMESTAMP", -1);
        resetSuccess = db.update("ZVOYAGE",
                "ZVOYAGE.zismain=1", values) > 0;

        return resetSuccess;
    }

    public static boolean isPaymentRequired(
            ApiResponse<?> responseCode, BaseMtripActivity ctx) {

        // A null or finishing activity returns false with no session check, and responseCode is
        // left untouched.
        if (ctx != null && !ctx.isFinishing()) {
            ApiResponse sessionInfo = AccountService.checkSession(ctx.getApplicationContext());
            // Status 203 from the session check ends with false. Otherwise a successful response
            // with a non-empty body is parsed and passed to TrackingLauncher.launch and marks
            // responseCode 220, and a failed one marks it 505; both return true. The body is cast
            // to String, so it must be a String or null, and a JSON parse error is logged and
            // falls through to false.
            if (sessionInfo == null || sessionInfo.statusCode != 203) {
                if (sessionInfo != null && sessionInfo.isSuccessful() && !StringUtils2.isEmpty((String) sessionInfo.body)) {
                    try {
                        org.json.JSONObject jsonRoot = new org.json.JSONObject((String) sessionInfo.body);
                        TrackingLauncher.launch(jsonRoot, ctx, ctx.getApplicationContext());
                        responseCode.statusCode = 220;
                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex, false);
                    }
                } else if (sessionInfo != null && sessionInfo.isFailure()) {
                    responseCode.statusCode = 505;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @param voyageIdMtrip voyage id, or a value below 1 for the main trip
     * @return true if the trip is online
     */
    public static boolean isOfflineAllowed(int voyageIdMtrip, SqlDatabase db) {
        String debugTag = " IS_" + db.getClass().getName();

        Profiler p = new Profiler();
        Cursor c = null;
        try {
            String columnAlias = "IS_PAST_TRIP";
            String haeplAlias = "HAS_DL_ANCILLARY";

            // Only the main row is read when the id is below 1. IS_PAST_TRIP is 1 when zenddate is
            // before the one-day cut-off, and HAS_DL_ANCILLARY is 1 when the download_data flag is
            // above zero.
            String sQuery = " SELECT  " +
                    "ZVOYAGE.zenddate < " + oneDayAgoMillis() +
                    " as " + columnAlias + " ," +
                    FeatureFlags.enabledSql("download_data") + ">0 " +
                    " as " + haeplAlias + " ," +
                    "ZVOYAGE.ZISOFFLINE" +
                    " as ZISOFFLINE ," +
                    "zvoyage.ZROLE" +
                    " as ZVOYAGE_ZROLE," +
                    "ZVOYAGE.ZBOOKINGSTATUS" +
                    " as ZVOYAGE_ZBOOKINGSTATUS" +
                    " FROM ZVOYAGE " +
                    " WHERE " +
                    (voyageIdMtrip > 0 ? "ZVOYAGE.zidmtrip=" + String.valueOf(voyageIdMtrip) :
                            " zvoyage.zismain=1 ");


            c = db.rawQuery(sQuery, null);

            if (c != null && c.moveToFirst()) {
                // The checks run in this order and the first match decides: an unconfirmed
                // booking, an approver role or a past trip give true; the download_data flag not
                // being 1 gives false; ZISOFFLINE 1 gives false; otherwise true. Example: a
                // confirmed traveler trip ending next week with the flag on gives true, and false
                // once ZISOFFLINE is 1. No row or an error gives false.
                if (!isConfirmed(c.getString(c.getColumnIndex("ZVOYAGE_ZBOOKINGSTATUS")))) {
                    return true;
                }

                String role = c.getString(c.getColumnIndex("ZVOYAGE_ZROLE"));

                if (Roles.isApprover(role)) {
                    return true;
                }

                if (c.getInt(c.getColumnIndex(columnAlias)) == 1) {
                    return true;
                }

                if (c.getInt(c.getColumnIndex(haeplAlias)) != 1) {
                    return false;
                }

                if (c.getInt(c.getColumnIndex("ZISOFFLINE")) == 1) {
                    return false;
                }
                return true;
            }

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(c);
        }

        return false;
    }

    public static boolean isConfirmed(String bookingStatus) {
        // Null or empty counts as confirmed, and the match ignores case. Example: Confirmed gives
        // true, pending gives false.
        return StringUtils2.isEmpty(bookingStatus) || "confirmed".equalsIgnoreCase(bookingStatus);
    }

    public static AccountInfo loadMainAccount(boolean includeGroupData,
                                              boolean loadShareOptions,
                                              SqlDatabase db) {
        String debugTag = " IS_" + db.getClass().getName();

        Profiler p = new Profiler();
        Cursor c = null;
        try {

            // The aliases here are the names accountFromCursor reads, so a new column needs a
            // matching read there. The online, booking and create-travel columns appear in this
            // query; getMainAccountInfo selects only the booking one of them.
            String sQuery = " SELECT " +
                    " ZSTARTDATE as ZVOYAGE_ZSTARTDATE" +
                    " , ZENDDATE as ZVOYAGE_ZENDDATE" +
                    " , ZNAME as ZVOYAGE_ZNAME" +
                    " , ZIDMTRIP as ZVOYAGE_ZIDMTRIP" +
                    " , zjson as ZZVOYAGEJSON" +
                    " , ZDESCRIPTION as ZVOYAGE_ZDESCRIPTION" +
                    " , ZVOYAGE.ZUSERSHIPSTOPEXPIRATION as  ZVOYAGE_ZEXPIRATION" +
                    " , ZVOYAGE.ZUSERSHIPSTOPLAT as  ZVOYAGE_ZSHIPLAT" +
                    " , ZVOYAGE.ZUSERSHIPSTOPLON as  ZVOYAGE_ZSHIPLON" +
                    " , ZVOYAGE.zgroupid  as ZVOYAGE_ZGROUPID " +
                    " , zvoyage.ZSHOULDUPDATE as ZVOYAGE_ZSHOULDUPDATE" +
                    " , zvoyage.ZTRAVELTYPE as ZVOYAGE_ZTRAVELTYPE" +
                    " , zvoyage.ZROLE as ZVOYAGE_ZROLE" +
                    " , ZVOYAGE.ZBOOKINGSTATUS as ZVOYAGE_ZBOOKINGSTATUS" +
                    " , zvoyage.ZIDENTIFIER as ZVOYAGE_IDENTIFIER" +
                    " , zvoyage.ZSMTOKEN as ZVOYAGE_SMTOKEN" +
                    "," +
                    onlineFlagSql() + "," +
                    bookingFlagSql() + "," +
                    FeatureFlags.enabledSql("create_new_voyage") +
                    " as HAS_CREATE_TRAVEL";

            if (includeGroupData) {

                // The group data column comes from AccountQueries using the current user's email;
                // accountFromCursor splits it on ---###--- and expects four fields.
                String accountQuery = " ,  ( " + AccountQueries.groupInfoDataSql(AppSettings.getInstance(db.context)
                        .getUserInfo(db.context).getEmail(db.context)) + " )";

                sQuery += accountQuery +
                        " as  ZVOYAGE_ZGROUPINFO_DATA";
            }

            if (loadShareOptions) {

                String alias = FeatureFlags.valueSql("share_flight_status");

                // ZHASSHAREFLIGHTSTATUS is 1 when the main trip has not ended more than a day ago
                // and the share_flight_status flag is above zero.
                String shareStatusSql = " "
                        + "( ZVOYAGE.zenddate>=  " + oneDayAgoMillis() + " and " +
                        FeatureFlags.enabledSql("share_flight_status") +
                        "  >0 " +
                        " )" +
                        " as ZHASSHAREFLIGHTSTATUS";

                // ZHAS_AT_LEASE_ONE_FLIGHT finds a linked Plane destination whose end, converted
                // from milliseconds to seconds, is now or later. Example: a flight ending in two
                // hours qualifies, one that landed yesterday does not. accountFromCursor sets the
                // share label only when this and ZHASSHAREFLIGHTSTATUS are both positive and the
                // booking is confirmed.
                sQuery += " , " + alias + " as share_flight_status, " +

                        // we need to load one flight to know if we can show the share toggle
                        " (select DEST.z_pk from zdestinations DEST " +
                        " where DEST.zvoyageid=zvoyage.zidmtrip " +
                        "  " +
                        " and DEST.ztransport_type='Plane' " +
                        " and " +
                        "ifnull(DEST.ZISLINKED,-1)=1"
                        + " and DEST.ZENDDATE / 1000 "
                        + " >= abs(strftime('%s', datetime('now') ) ) " +
                        " limit 1 ) " +
                        " as ZHAS_AT_LEASE_ONE_FLIGHT," +
                        shareStatusSql;
            }

            sQuery += " FROM ZVOYAGE " +
                    " WHERE zvoyage.zismain=1 ";

            c = db.rawQuery(sQuery, null);

            if (c != null && c.moveToFirst()) {
                return accountFromCursor(db.context, c);
            }

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(c);

        }
        return null;
    }

    public static String onlineFlagSql() {
        // AND binds tighter than OR, so ZISONLINE is 1 when the trip ended more than a day ago, or
        // when the download_data flag is on and ZISOFFLINE is 0 or NULL. Example: a current trip
        // with the flag off gives 0 whatever ZISOFFLINE holds.
        return " ( ZVOYAGE.zenddate<  " + oneDayAgoMillis() +
                " or " +
                FeatureFlags.enabledSql("download_data") + "  >0 " +
                " and " +
                " ifnull(" +
                "zvoyage.ZISOFFLINE,0)" +
                "==0 " +
                ")" +
                " " +
                " as ZISONLINE";
    }

    public static String bookingFlagSql() {
        // Non-null when the voyage's group links to an ancillary of a booking type, so callers
        // test ZHAS_BOOKING above zero.
        return
                " (" + bookingSubquery() + " ) as ZHAS_BOOKING ";
    }

    public static AccountInfo accountFromCursor(Context ctx, Cursor c) throws Exception {
        AccountInfo aInfo = new AccountInfo();
        aInfo.role = c.getString(c.getColumnIndex("ZVOYAGE_ZROLE"));
        aInfo.bookingStatus = c.getString(c.getColumnIndex("ZVOYAGE_ZBOOKINGSTATUS"));
        aInfo.identifier = c.getString(c.getColumnIndex("ZVOYAGE_IDENTIFIER"));
        aInfo.smoochToken = c.getString(c.getColumnIndex("ZVOYAGE_SMTOKEN"));
        // getColumnIndex returns -1 for a column the cursor lacks, so optional columns are checked
        // against this before reading; each caller's query selects a different set of columns.
        long minusOne = -1;

        long startDateInMillis = c.getLong(c.getColumnIndex("ZVOYAGE_ZSTARTDATE"));
        long endDateInMillis = c.getLong(c.getColumnIndex("ZVOYAGE_ZENDDATE"));


        {
            int idx = c.getColumnIndex("ZVOYAGE_HAS_CRUISE");
            if (idx != minusOne) {
                aInfo.hasCruise = c.getInt(idx) == 1;
            }
        }


        // we have valid dates
        if (startDateInMillis > 1 && endDateInMillis > 1) {
            // Dates and the ship stop are filled only when both stored dates are above 1;
            // otherwise dates stays null and the ship stop columns are not read.
            aInfo.dates = new Date[]{new Date(TimeConverter.convert(startDateInMillis, true)),
                    new Date(TimeConverter.convert(endDateInMillis, true))};


            aInfo.shipStop =
                    new org.mapsforge.a.a.a_2(
                            c.getDouble(c.getColumnIndex("ZVOYAGE_ZSHIPLAT")),
                            c.getDouble(c.getColumnIndex("ZVOYAGE_ZSHIPLON")));
            aInfo.shipStopExpiration = c.getLong(c.getColumnIndex("ZVOYAGE_ZEXPIRATION"));
        }

        aInfo.name = c.getString(c.getColumnIndex("ZVOYAGE_ZNAME"));
        aInfo.voyageId = c.getInt(c.getColumnIndex("ZVOYAGE_ZIDMTRIP"));
        aInfo.userId = AppSettings.getUserId(ctx);

        // Compares now with the raw stored end date, so an end date of 0 or -1 makes this false;
        // it is narrowed further below by the edit and add permissions.
        aInfo.canEditItinerary = Calendar.getInstance().getTimeInMillis() <= endDateInMillis;
        aInfo.hasDescription = !StringUtils2.isEmpty(c.getString(c.getColumnIndex("ZVOYAGE_ZDESCRIPTION")));
        aInfo.shouldUpdate = c.getInt(c.getColumnIndex("ZVOYAGE_ZSHOULDUPDATE")) == 1;

        boolean hasBooking = SqlDatabase.getInt(c, "ZHAS_BOOKING") > 0;

        int ancidIndex = c.getColumnIndex("ZANCIDASATIS");
        // The survey needs a confirmed booking, a non-approver role and a non-empty ZANCIDASATIS
        // column; after readJson it is further limited to voyages whose creator is unset or not
        // the current user.
        aInfo.showSatisfactionSurvey =
                isConfirmed(aInfo.bookingStatus) &&
                        !Roles.isApprover(aInfo.role) &&
                        ancidIndex != -1 &&
                        !StringUtils2.isEmpty(c.getString(ancidIndex));

        aInfo.groupId = c.getInt(c.getColumnIndex("ZVOYAGE_ZGROUPID"));
        aInfo.canCreateTravel = SqlDatabase.getInt(c, "HAS_CREATE_TRAVEL") > 0;


        aInfo.canShareVoyage = SqlDatabase.getInt(c, "share_voyage") > 0;
        aInfo.canAddToItinerary = SqlDatabase.getInt(c, "add_to_itinerary") > 0;
        aInfo.specialUsersAccessChat = SqlDatabase.getInt(c, "special_users_access_chat") > 0;

        String zJson = c.getString(c.getColumnIndex("ZZVOYAGEJSON"));

        if (!StringUtils2.isEmpty(zJson)) {
            org.json.JSONObject jMainVoyage = new org.json.JSONObject(zJson);

            aInfo.setTripDocuments(jMainVoyage.optJSONArray("trip_information_documents"));
            aInfo.setHeaderPictures(jMainVoyage.optJSONArray("mobile_header_pictures"));


            // group data holds four fields, the last one is the contact flag
            boolean hasContact = false;
            {
                int idx = c.getColumnIndex("ZVOYAGE_ZGROUPINFO_DATA");
                if (idx != minusOne) {
                    String groupData = c.getString(idx);
                    if (!StringUtils2.isEmpty(groupData)) {
                        // Field order is role, group id, email, contact flag. Example:
                        // traveler---###---12---###---mail---###---1 gives group 12 and hasContact
                        // true. Any other field count leaves group info and hasContact unchanged,
                        // and a non-numeric id or flag throws NumberFormatException to the caller.
                        String[] groupFields = groupData.split("---###---");

                        if (groupFields.length == 4) {

                            // An existing groupInfo is kept; only hasContact is still taken from
                            // the data.
                            if (!aInfo.hasGroupInfo()) {
                                aInfo.groupInfo =
                                        new GroupInfo(Integer.valueOf(groupFields[1]));

                                aInfo.groupInfo.role = groupFields[0];
                                aInfo.groupInfo.email = groupFields[2];
                            }
                            hasContact = Integer.valueOf(groupFields[3]).intValue() == 1;
                        }
                    }

                }
            }

            // readJson runs after the group data and before creatorId is used in the survey test
            // below.
            aInfo.readJson(jMainVoyage);

            aInfo.showSatisfactionSurvey = aInfo.showSatisfactionSurvey
                    && (aInfo.creatorId <= 0 || aInfo.creatorId != AppSettings.getUserId(ctx));


            boolean hasAtLeaseOneFlight =
                    SqlDatabase.getInt(c, "ZVOYAGE_ZHAS_AT_LEASE_ONE_VC") > 0;

            boolean hasAtLeaseOneGuide =
                    SqlDatabase.getInt(c, "ZVOYAGE_ZHAS_AT_LEASE_ONE_GUIDE") > 0;


            // The flight and guide flags come from the columns ZVOYAGE_ZHAS_AT_LEASE_ONE_VC and
            // ZVOYAGE_ZHAS_AT_LEASE_ONE_GUIDE; canShareVoyage and specialUsersAccessChat were read
            // above from their own columns.
            aInfo.buildMenu(
                    hasBooking,
                    hasContact,
                    hasAtLeaseOneGuide,
                    hasAtLeaseOneFlight,
                    aInfo.canShareVoyage,
                    true,
                    jMainVoyage.optJSONArray("menu_items"),
                    aInfo.specialUsersAccessChat,
                    ctx);
            aInfo.travelType = SqlDatabase.getStringColumn(c, "ZVOYAGE_ZTRAVELTYPE");
        }
        // Runs whether or not zjson was present: the end date test must hold and the user must be
        // able to edit destinations or add to the itinerary.
        aInfo.canEditItinerary = aInfo.canEditItinerary && (aInfo.canEditDestinations || aInfo.canAddToItinerary);
        {
            int hasAtLeaseOneMaps = c.getColumnIndex("ZVOYAGE_ZHAS_AT_LEASE_ONE_GUIDE_2");


            // The download label is set only when the optional map column is positive and the
            // booking is confirmed.
            if (hasAtLeaseOneMaps != -1 && c.getInt(hasAtLeaseOneMaps) > 0 && isConfirmed(aInfo.bookingStatus)) {
                String gqt = FeatureFlags.readLabel("download_data", c, ctx);
                aInfo.downloadDataLabel = gqt;
            }
        }

        {

            int onlineColumn =
                    c.getColumnIndex("ZISONLINE");
            if (onlineColumn != -1) {
                aInfo.isOnline =
                        c.getInt(onlineColumn) == 1;

                // Besides filling the account, this pushes the online state into AppState, so
                // loading the account changes that shared value.
                AppState.setOnline(aInfo.isOnline);
            }
        }


        {
            int column = c.getColumnIndex("ZHASSHAREFLIGHTSTATUS");
            if (column != -1) {
                int _n = c.getInt(column);
                if (_n > 0 && isConfirmed(aInfo.bookingStatus)) {

                    column = c.getColumnIndex("ZHAS_AT_LEASE_ONE_FLIGHT");
                    if (column != -1) {
                        _n = c.getInt(column);
                        if (_n > 0) {
                            aInfo.shareFlightStatusLabel = FeatureFlags.readLabel("share_flight_status", c, ctx);
                        }
                    }
                }
            }
        }
        aInfo.canCreateEvents =
                SqlDatabase.getInt(c, "create_events") > 0;

        aInfo.canImportCalendarEvents =
                SqlDatabase.getInt(c, "import_calendar_events") > 0;

        // The itinerary map needs the feature flag and no cruise; hasCruise is only set when the
        // cursor has ZVOYAGE_HAS_CRUISE.
        aInfo.showItineraryMap = !aInfo.hasCruise &&
                SqlDatabase.getInt(c, "itinerary_map") > 0;
        return aInfo;
    }

    private static String bookingSubquery() {
        // Correlated on zvoyage.zgroupid, so it only works inside a query whose FROM includes
        // zvoyage. The where test on zancillary.ztype drops unmatched left-join rows, and
        // ZISCUSTOM must match as well as the id.
        return " select zancillary.zidmtrip" +
                " from zgroupancillary " +
                " left join zancillary" +
                " on zancillary.zidmtrip" +
                "=ZGROUPANCILLARY.zancillary" +
                " and zancillary.ZISCUSTOM" +
                "=ZGROUPANCILLARY.ZANCILLARYISCUSTOM " +
                " where  zgroupancillary.zgroupid" +
                "=zvoyage.zgroupid " +
                " and   " +

                "zancillary.ztype" +
                " in(" +
                "'flights'" +
                ", 'accommodation'" +
                ", 'car_rental'" +
                ", 'airport_transfer'" +
                ", 'insurance'" +
                ", 'visa'" +
                ", 'train'" +
                ", 'airport_lounge'" +
                ", 'others'" +
                ") limit 1 ";
    }

    /**
     * @return keys=  hasContact | hasBooking | hasMainVoyage
     * always return 3 array length
     */
    public static boolean[] getGroupContactFlags(SqlDatabase sqlDatabase) {
        Cursor cr = null;
        // Starts as three falses, so no match or an error still returns a three-element array.
        boolean[] flags = new boolean[]{false, false, false};

        int userId = AppSettings.getUserId(sqlDatabase.context);
        try {
            String bookingSubquery = bookingFlagSql();

            // The LIKE tests look for any of the listed contact kinds in the ZGROUPCONTACTS text,
            // and coalesce turns a NULL column into '', read as false. Group rows are chosen as in
            // getMainStatusArray; when none matches there is no row and every flag stays false,
            // even with a main voyage present.
            String sQuery = " select " +
                    " coalesce( " +
                    "ZGROUPINFO.ZGROUPCONTACTS like '%email%' " +
                    " or " +
                    "ZGROUPINFO.ZGROUPCONTACTS like '%website%' " +
                    " or " +
                    "ZGROUPINFO.ZGROUPCONTACTS like '%whatsapp%' " +
                    " or " +
                    "ZGROUPINFO.ZGROUPCONTACTS like '%zendesk_chat%' " +
                    " or " +
                    "ZGROUPINFO.ZGROUPCONTACTS like '%zendesk_chat_account%' " +
                    " or " +
                    "ZGROUPINFO.ZGROUPCONTACTS like '%smooch%' " +
                    " or " +
                    "ZGROUPINFO.ZGROUPCONTACTS like '%sms%' " +
                    " or " +
                    "ZGROUPINFO.ZGROUPCONTACTS like '%phone%' " + ",'')" +
                    " , " +
                    bookingSubquery +
                    ", " +
                    "zvoyage" +
                    ". zidmtrip" +
                    "  from zgroupinfo" +
                    "  left join zvoyage" +
                    " on zvoyage" +
                    '.' +
                    "zismain=1 " +
                    "  where  " +
                    "(zgroupinfo.zgroupid>0 " +
                    " and zgroupinfo.zgroupid=" +
                    "zvoyage.ZGROUPID) " +
                    "or zgroupinfo.zuser" +
                    "=" + userId +
                    " order by zgroupinfo.zuser desc  limit 1 ";

            cr = sqlDatabase.rawQuery(sQuery, null);
            if (cr != null && cr.moveToFirst()) {
                // Contact needs exactly 1, while booking and main voyage need values above zero.
                flags = new boolean[]{cr.getInt(0) == 1, cr.getInt(1) > 0, cr.getInt(2) > 0};
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        } finally {
            NetworkUtils.closeQuietly(cr);
        }
        return flags;
    }

    public static AccountInfo getMainAccountInfo(SqlDatabase db) {
        String debugTag = " IS_" + db.getClass().getName();
        Profiler p = new Profiler();

        Cursor c = null;
        try {
            // A lighter form of loadMainAccount's query: it adds the calendar and event flags but
            // not the online, group or share columns, so fields tied to those index-checked
            // columns, such as isOnline and the share label, stay unset.
            String sQuery = " SELECT " +
                    " ZSTARTDATE as ZVOYAGE_ZSTARTDATE" +
                    " , ZENDDATE as ZVOYAGE_ZENDDATE" +
                    " , ZNAME as ZVOYAGE_ZNAME" +
                    " , ZIDMTRIP as ZVOYAGE_ZIDMTRIP" +
                    " , zjson as ZZVOYAGEJSON" +
                    " , ZDESCRIPTION as ZVOYAGE_ZDESCRIPTION" +
                    " , ZVOYAGE.ZUSERSHIPSTOPEXPIRATION as  ZVOYAGE_ZEXPIRATION" +
                    " , ZVOYAGE.ZUSERSHIPSTOPLAT as  ZVOYAGE_ZSHIPLAT" +
                    " , ZVOYAGE.ZUSERSHIPSTOPLON as  ZVOYAGE_ZSHIPLON" +
                    " , ZVOYAGE.zgroupid  as ZVOYAGE_ZGROUPID " +
                    " , zvoyage.ZSHOULDUPDATE as ZVOYAGE_ZSHOULDUPDATE" +
                    " , zvoyage.ZTRAVELTYPE as ZVOYAGE_ZTRAVELTYPE" +
                    " , zvoyage.ZROLE as ZVOYAGE_ZROLE" +
                    " , zvoyage.ZBOOKINGSTATUS as ZVOYAGE_ZBOOKINGSTATUS" +
                    " , zvoyage.ZIDENTIFIER as ZVOYAGE_IDENTIFIER" +
                    " , zvoyage.ZSMTOKEN as ZVOYAGE_SMTOKEN" +
                    "," +
                    bookingFlagSql() +
                    "," +
                    FeatureFlags.enabledSql("import_calendar_events") +
                    " as import_calendar_events," +
                    FeatureFlags.enabledSql("create_events") +
                    " as create_events" +
                    " FROM ZVOYAGE " +
                    " WHERE zvoyage.zismain=1 ";


            c = db.rawQuery(sQuery, null);

            if (c != null && c.moveToFirst()) {
                return accountFromCursor(db.context, c);
            }

        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(c);
        }
        return null;
    }

    /**
     * @return true if the main trip's role is approver
     */
    public static boolean isMainRoleApprover(SqlDatabase db) {
        boolean isApprover = false;
        // No main JSON gives false.
        org.json.JSONObject jRoot = getMainJson(db);
        if (jRoot != null) {
            isApprover = Roles.isApprover(jRoot.optString("role"));
        }
        return isApprover;
    }

    /**
     * Switches the offline flag of the main trip.
     *
     * @return true if trip does not need to be online
     */
    public static boolean toggleOfflineMode(SqlDatabase db) {
        boolean isOffline;
        try {
            // A NULL ZISOFFLINE compares false to 1 and so becomes 1.
            String updateQuery = " update zvoyage" +
                    " set ZISOFFLINE = (case when ZISOFFLINE==1 then 0 else 1 end) " +
                    " where " +
                    " zvoyage.zismain=1 ";

            db.execSQL(updateQuery);
            // The new state is read back through isOfflineAllowed for the main trip, and
            // AppState.setOnline receives that result before its return value is kept.
            isOffline = AppState.setOnline(isOfflineAllowed(-1, db));

            // When the kept value is false, every guide destination of the main voyage gets
            // ZDOWNLOADSTATUS 2; any exception returns true.
            if (!isOffline) {
                ContentValues values = new ContentValues();
                values.put("ZDOWNLOADSTATUS", 2);
                db.update("ZDESTINATIONS",
                        "   zvoyageid in (" +
                                " SELECT " +
                                "zvoyage.zidmtrip" +
                                " FROM zvoyage" +
                                " where zvoyage.zismain=1)" +
                                "  AND ZDESTINATIONS.zguidesku!=-1" +
                                " and ifnull(ZDESTINATIONS.zguidesku,'')!=''", values);
                values.clear();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
            return true;
        }

        return isOffline;
    }

    /**
     * Loads the flights of the main trip that have both airports, in itinerary order.
     */
    public static ArrayList<FlightSegment> loadFlightSegments(ArrayList<FlightSegment> containerList, SqlDatabase db) {
        String debugTag = " FLIGHT_ALLP_" + db.getClass().getName();
        Profiler p = new Profiler();
        Cursor dsDC = null;
        try {
            SimpleDateFormat simpleDateFormat = DateFormats.dateTimeFormat();

            // Only Plane destinations of the main voyage with both airport codes are read, ordered
            // by day and then start time; the destination id and zvisits JSON feed each
            // FlightSegment.
            String qU =
                    " select " +
                            "zdestinations.zidmtrip as ZDS_ZIDM" +
                            ", " +
                            "zdestinations.zvisits as ZDEST_ZVISITS" +
                            " from zvoyage " +
                            " left join zdestinations" +
                            " on " +
                            "zdestinations.zvoyageid=zvoyage.zidmtrip" +
                            "  " +
                            " where  " +
                            "zvoyage.zismain=1 " +
                            " and " +
                            "zdestinations.ztransport_type= ?" +
                            " " +
                            " and ifnull(" +
                            "zdestinations.ZDEPARTURE_IATA" +
                            ",''" +
                            ")!=" +
                            "''" +
                            "  and " +
                            "ifnull(" +
                            "zdestinations.ZARRIVAL_IATA" +
                            ",''" +
                            ")!=" +
                            "''" +
                            "  order by " +
                            " zdestinations.zday asc," + "zdestinations.zstartdate asc ";

            dsDC = db.rawQuery(qU, new String[]{"Plane"});
            // Results are appended to the caller's list, which is also returned. Empty zvisits
            // rows and excluded segments are skipped; a JSON error ends the loop and keeps what
            // was already added.
            while (dsDC != null && dsDC.moveToNext()) {
                String sJS = dsDC.getString(dsDC.getColumnIndex("ZDEST_ZVISITS"));
                if (StringUtils2.isEmpty(sJS)) {
                    continue;
                }
                int voyageIdMtrip = dsDC.getInt(
                        dsDC.getColumnIndex(
                                "ZDS_ZIDM"));

                FlightSegment flightSegment =
                        new FlightSegment(voyageIdMtrip, new org.json.JSONObject(sJS), simpleDateFormat, db.context);
                if (!flightSegment.excluded) {
                    containerList.add(flightSegment);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        } finally {
            NetworkUtils.closeQuietly(dsDC);
        }
        return containerList;
    }

    /**
     * @return tabs to be displayed in the explorer
     */
    public static LinkedList<String> getVoyageTabs(SqlDatabase db) {
        LinkedList<String> tabList = new LinkedList<>();
        String oneDayAgo = oneDayAgoMillis();
        // Same current-voyage test as deleteVoyage, used by the second and third subqueries.
        final String endadsTabClause = " AND " +
                "(  ifnull(ZVOYAGE.zenddate,-1) < 1  " +
                " or  ifnull(ZVOYAGE.zstartdate,-1) < 1  " +
                " or ZVOYAGE.zenddate >= " +
                oneDayAgo + ")";

        try (
                Cursor c =
                        db.rawQuery(" select " +
                                        "    " +
                                        "(   SELECT ZVOYAGE.zidmtrip" +
                                        "     FROM ZVOYAGE" +
                                        "    " +
                                        "where   " +
                                        " zrole" +
                                        " in ( ? ,?,?)   " +
                                        "and (   ZVOYAGE.zenddate" +
                                        " <  " + oneDayAgo +
                                        ")   " +
                                        "limit 1  " +
                                        ")   " +
                                        "as ZPASTRIP " +
                                        " , " +
                                        "(  SELECT ZVOYAGE.zidmtrip" +
                                        "     FROM ZVOYAGE" +
                                        "    " +
                                        "where   " +
                                        " zrole" +
                                        " not in ( ? ,?,?)  " +
                                        endadsTabClause +
                                        " limit 1  " +
                                        ")   " +
                                        "as ZHASMYTRAVELERS  " +
                                        ", " +
                                        "(  SELECT ZVOYAGE.zidmtrip" +
                                        "     FROM ZVOYAGE" +
                                        "    " +
                                        "where   " +
                                        " zrole" +
                                        " = ?  " +
                                        endadsTabClause +
                                        " limit 1  " +
                                        ")   " +
                                        "as ZHASAPPOVER  "
                                , new String[]{"traveler",
                                        "tour_leader",
                                        "principal",
                                        "traveler",
                                        "tour_leader",
                                        "principal",
                                        "approver"});
            ) {
            // COMING_TRIP comes first whenever the query returns; if rawQuery throws, the list
            // stays empty.
            tabList.add("COMING_TRIP");
            if (c != null && c.moveToFirst()) {
                // A current approver voyage also passes the NOT IN test of ZHASMYTRAVELERS.
                // Example: one traveler trip that ended two days ago and one current approver trip
                // give COMING_TRIP, PAST_TRIP, APPROUVER, APPROUVAL_REQUEST. A NULL role fails
                // every IN and NOT IN test.
                if (c.getInt(c.getColumnIndex("ZPASTRIP")) > 0) {
                    tabList.add("PAST_TRIP");
                }
                if (c.getInt(c.getColumnIndex("ZHASMYTRAVELERS")) > 0) {
                    tabList.add("APPROUVER");
                }
                if (c.getInt(c.getColumnIndex("ZHASAPPOVER")) > 0) {
                    tabList.add("APPROUVAL_REQUEST");
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, false);
        }

        return tabList;
    }

    public static void setScheduled(boolean scheduled, SqlDatabase db, int voyageId) {
        try {
            // An id above zero targets that voyage; otherwise the main one.
            String updateQuery = " update zvoyage" +
                    " set " +
                    "ZISSCHEDULED= " + (scheduled ? 1 : 0) +
                    " where " + (voyageId > 0 ?
                    " zvoyage.zidmtrip=" + voyageId :
                    "zvoyage.zismain=1");
            db.execSQL(updateQuery);
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
    }

    /**
     * @return true if the main trip's role is approver, or, when criteriaAccount is set,
     * if the main trip is not confirmed
     */
    public static boolean isMainAccessible(boolean criteriaAccount,
                                           SqlDatabase sqlDatabase) {
        // Example: an approver gets true; a confirmed traveler with criteriaAccount set gets false
        // and a pending one true; without a main JSON the result is false.
        boolean isApprover = false;
        org.json.JSONObject jRoot = getMainJson(sqlDatabase);
        if (jRoot != null) {
            isApprover = Roles.isApprover(jRoot.optString("role"));
        }
        if (jRoot != null && !isApprover && criteriaAccount) {
            return !isConfirmed(jRoot.optString("booking_status"));
        }
        return isApprover;
    }

    /**
     * @return true is current json label voyage as an approver
     */
    public static boolean isApproverJson(String zJson) {
        try {
            if (StringUtils2.isEmpty(zJson)) {
                return false;
            }
            // Empty or unparsable JSON gives false.
            return Roles.isApprover(new org.json.JSONObject(zJson).optString("role"));
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        return false;
    }

    /**
     * Decides whether the tracking consent prompt and the location check apply to the trip.
     */
    public static TripInfo applyTrackingState(
            TripInfo groupingInfo,
            SqlDatabase db) {
        if (groupingInfo == null) {
            return null;
        }

        try {
            AppSettings ps =
                    AppSettings.getInstance(db.context);

            // -1 is the default when UTA is unset and reaches the consent branch below; 4
            // short-circuits to asking for consent and checking location.
            int trackingCode = ps.getInt("UTA", -1);

            if (trackingCode == 4) {
                groupingInfo.askTrackingConsent = true;
                groupingInfo.needsLocationCheck = true;
                return groupingInfo;
            }

            groupingInfo.askTrackingConsent = false;
            boolean locAllowed = GrantUtils.hasAllLocations(db.context);
            groupingInfo.needsLocationCheck = false;
            // The branches run in order. No dates, a trip ended more than TRACKING_EXTRA_MILLIS
            // ago, or tracking not allowed: a check only when location access is incomplete and
            // ClientConfig enables tracking. No prompt: a check whenever access is incomplete.
            // Unset code: ask and check. Any other code: a check when access is incomplete and the
            // code is 3 or tracking is enabled.
            if (groupingInfo.dates == null) {
                groupingInfo.needsLocationCheck = !locAllowed && ClientConfig.isTrackingEnabled(groupingInfo.voyageId, db);
            } else if (System.currentTimeMillis() >=
                    groupingInfo.dates[1].getTime() +
                            LocationWorker.TRACKING_EXTRA_MILLIS) {
                groupingInfo.needsLocationCheck = !locAllowed && ClientConfig.isTrackingEnabled(groupingInfo.voyageId, db);
            } else if (!groupingInfo.allowTracking) {
                new StringBuilder(" no tracking option available for voyageIdMtrip : ").append(groupingInfo.voyageId);

                groupingInfo.askTrackingConsent = false;
                groupingInfo.needsLocationCheck = !locAllowed && ClientConfig.isTrackingEnabled(groupingInfo.voyageId, db);
            } else if (!groupingInfo.promptBeforeTracking) {
                new StringBuilder(" has tracking option without prompt : ").append(groupingInfo.voyageId);

                groupingInfo.askTrackingConsent = false;
                groupingInfo.needsLocationCheck = !locAllowed;
            } else if (trackingCode == -1) {
                new StringBuilder(" has tracking option with prompt but no anwser yet : ").append(groupingInfo.voyageId);
                groupingInfo.askTrackingConsent = true;
                groupingInfo.needsLocationCheck = true;
            } else {
                new StringBuilder(" prompt if there is issue with current location setting and user has been allowed tracking ").append(groupingInfo.voyageId);
                groupingInfo.askTrackingConsent = false;
                groupingInfo.needsLocationCheck = !locAllowed &&
                        (trackingCode == 3 || ClientConfig.isTrackingEnabled(groupingInfo.voyageId, db));
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        // The same object is changed and returned; fields set before an error keep their values.
        return groupingInfo;
    }

    public static ArrayList<Integer> getVoyageIdsNotIn(
            ArrayList<Integer> notToMatchIds,
            SqlDatabase db) {
        ArrayList<Integer> result = new ArrayList<>();
        // The ids from joinIds go into NOT IN, so voyages whose id is in the list are excluded.
        try (Cursor c = db.rawQuery(
                "select ZVOYAGE" +
                        ".zidmtrip from ZVOYAGE" +
                        " where  " +
                        "zidmtrip not in (" + StringUtils2.joinIds(notToMatchIds) + ")"
                , null)) {
            while (c != null && c.moveToNext()) {
                result.add(c.getInt(0));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        return result;
    }

    public static Cursor getBookingStatusCursor(SqlDatabase db) {
        // One row per distinct status among current voyages with roles other than traveler,
        // tour_leader and principal, ordered pending, confirmed, cancelled, then any other value
        // including NULL. The caller closes the cursor; null on error.
        String query = "select ZVOYAGE.ZBOOKINGSTATUS" +
                " from ZVOYAGE " +
                " where " +
                "zvoyage.zrole" +
                " not in (?,?,?)  " +
                "and ( ifnull(ZVOYAGE.zenddate,-1) < 1     or  ifnull(ZVOYAGE.zstartdate,-1) < 1  or ZVOYAGE.zenddate >= " +
                oneDayAgoMillis() +
                ") group by ZVOYAGE.ZBOOKINGSTATUS" +
                "  order by  " +
                "case " +
                "WHEN " +
                "ZVOYAGE.ZBOOKINGSTATUS" +
                " " +
                "='pending'" + " THEN 1 " +
                "else  " +
                "(case WHEN " +
                "ZVOYAGE.ZBOOKINGSTATUS" +
                " ='confirmed'" + " THEN 2 else  " +
                "(case WHEN " +
                "ZVOYAGE.ZBOOKINGSTATUS" +
                " " +
                "='cancelled'" + " THEN 3 " +
                "else 4 end )  end )  end asc ";
        try {
            return db.rawQuery(query, new String[]{
                    "traveler",
                    "tour_leader",
                    "principal",
            });
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }
        return null;
    }

    public static String formatLockTimestamp(String lockJson) {

        try {
            if (!StringUtils2.isEmpty(lockJson)) {
                // Expects {"voyage":{"lock_timestamp":...}}; the time is parsed as GMT and
                // formatted in the device's default locale and time zone with a medium date and
                // short time. A missing voyage object leads to an exception that is logged, and
                // the empty string is returned.
                org.json.JSONObject jRoot = new org.json.JSONObject(lockJson);
                jRoot = jRoot.optJSONObject("voyage");
                String ts = jRoot.optString("lock_timestamp");
                if (!StringUtils2.isEmpty(ts)) {

                    SimpleDateFormat simpleDateFormat = DateFormats.dateTimeFormat();
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                    String strDate = df.format(simpleDateFormat.parse(ts));
                    return StringUtils2.sanitize(strDate);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, false);
        }

        return "";
    }

    public static boolean hasSafetyScores(SqlDatabase db) {
        boolean result = false;
        Cursor c = null;
        try {
            c = db.rawQuery(
                    " select " +
                            " ZVOYAGE.ZHASSAFETYSCORES " +
                            " from ZVOYAGE " +
                            " where ZVOYAGE.zismain=1",
                    null);

            result = c != null && c.moveToFirst() && c.getInt(0) == 1;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public static boolean hasSharedJournal(SqlDatabase db) {

        // Any non-null value for shared_journal counts, even an empty string.
        String url = FeatureFlags.findValue("shared_journal", false, db);
        return url != null;
    }

    public static AccountInfo loadAccount(boolean includeGroupData, boolean loadShareOptions, SqlDatabase db) {
        // Forwards unchanged, so it returns null when no main voyage exists, like loadMainAccount.
        return loadMainAccount(includeGroupData, loadShareOptions, db);
    }

    public static int getVoyageId(SqlDatabase db) {
        return getMainTripId(db);
    }

    public static String getAboutTrip(SqlDatabase db) {
        return getMainDescription(db);
    }

    /** True when the main voyage is kept on the device (ZISOFFLINE=1). */
    public static boolean isAvailableOffline(SqlDatabase db) {
        return db.hasRows("ZVOYAGE", "ZISMAIN=1 AND ZISOFFLINE=1", null);
    }

    /** True when the voyage (or the main one for an id below 1) belongs to an agency group. */
    public static boolean isGroupVoyage(int voyageIdMtrip, SqlDatabase db) {
        return db.hasRows("ZVOYAGE", (voyageIdMtrip > 0 ? "ZIDMTRIP=" + voyageIdMtrip : "ZISMAIN=1") + " AND ZGROUPID>0", null);
    }

    /** True when a guide of the main voyage's destinations is in the database. */
    public static boolean isGuideDataAvailable(SqlDatabase db) {
        // The inner joins mean only destinations whose voyage exists and whose guide sku has a
        // zguide row count.
        return db.hasRows("ZDESTINATIONS JOIN ZVOYAGE ON ZVOYAGE.ZIDMTRIP=ZDESTINATIONS.ZVOYAGEID JOIN ZGUIDE ON ZGUIDE.ZSKU=ZDESTINATIONS.ZGUIDESKU",
                "ZVOYAGE.ZISMAIN=1", null);
    }
}
