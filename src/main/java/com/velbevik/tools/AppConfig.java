package com.velbevik.tools;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.DatabaseHelper;

/**
 * The current guide, trip and package of the app, kept in the settings store and mirrored in
 * static fields; load() refreshes the fields before they are read.
 */
public final class AppConfig {

    /** Sku of the app's own (global) guide. */
    public static final String appCode = "global_travel_app";
    /** Passed to the map download service; the text needs no special handling here. */
    public static boolean chineseHack;
    /** Sku of the current guide ("" when none). */
    public static String currentGuide = "";
    /** Current trip id (-1 when none). */
    public static int currentId = -1;
    /** Map package of the current voyage. */
    public static String currentPackageUid;
    /** Store id of the app for the upgrade page (null: this app). */
    public static String upgradeKey;

    static final String KEY_GUIDE = "AC_CURRENT_GUIDE";
    static final String KEY_TRIP = "AC_CURRENT_TRIP_ID";
    static final String KEY_PREVIEW = "AC_PREVIEW_MODE";
    static final String KEY_PACKAGE = "KEY_CURRENT_PACKAGE_UID";

    private AppConfig() {
    }

    public static void load(final Context context) {
        final AppSettings s = AppSettings.getInstance(context);
        currentGuide = s.getString(KEY_GUIDE, "");
        currentId = s.getInt(KEY_TRIP, -1);
        currentPackageUid = s.getString(KEY_PACKAGE, null);
    }

    public static void setVoyageKey(final String guideSku, final Context context) {
        currentGuide = guideSku == null ? "" : guideSku;
        AppSettings.getInstance(context).putString(KEY_GUIDE, currentGuide);
    }

    public static void setTripId(final int tripId, final Context context) {
        currentId = tripId;
        AppSettings.getInstance(context).putInt(KEY_TRIP, tripId);
    }

    public static int getTripId(final Context context) {
        load(context);
        return currentId;
    }

    public static void setPreviewMode(final boolean preview, final Context context) {
        AppSettings.getInstance(context).putBoolean(KEY_PREVIEW, preview);
    }

    /** Destination (city) id of the selected guide, -1 when none. */
    public static int getDestinationId(final Context context) {
        return queryInt("select zcity.zidmtrip from zguide left join zregiontype on zregiontype.zsku='city' "
                + "left join zcity on zcity.zguide=zguide.zidmtrip and zregiontype.zidmtrip=zcity.zregiontype "
                + "where zguide.zisselected=1 limit 1", null, context);
    }

    /** Server id of a guide, -1 when it is not in the database. */
    public static int getGuideId(final String guideSku, final Context context) {
        return queryInt("select zidmtrip from zguide where zsku=? limit 1", new String[]{StringUtils2.nullToEmpty(guideSku)}, context);
    }

    private static int queryInt(final String sql, final String[] args, final Context context) {
        try (Cursor c = DatabaseHelper.getInstance(context).rawQuery(sql, args)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return -1;
    }

    /** Map region of the current package (-1: the package's own). */
    public static int getMapIdRegion(final Context context) {
        return AppSettings.getInstance(context).getInt("AC_MAP_ID_REGION", -1);
    }

    /** Download mode passed to the map import. */
    public static int getDownloadMode(final Context context) {
        return AppSettings.getInstance(context).getInt("AC_DOWNLOAD_MODE", 0);
    }

    /** Settings key flagging a map package as installed. */
    public static String getPackageKey(final String packageUid) {
        return "KEY_PACKAGE_READY_" + packageUid;
    }

    public static String getUpgradeUrl(final String storeId, final Context context) {
        return "https://play.google.com/store/apps/details?id=" + (StringUtils2.isEmpty(storeId) ? context.getPackageName() : storeId);
    }
}
