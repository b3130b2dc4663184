package com.velbevik.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.AppSettings;

/**
 * The visits (ZVISIT) of a trip day, period by period, and their changes.
 */
public final class TripVisitUpdater {

    private TripVisitUpdater() {
    }

    private static final String POI_PICTURES = " FROM zpicture P WHERE (A.zidmtrip>0 AND P.zpoi=A.zidmtrip) OR (A.zidshare>0 AND P.zpoiidshare=A.zidshare)";

    /**
     * One row per visit of the day, grouped under the periods of the selected guide in their
     * order; a period without visits gives one row without visit (_id NULL). ZA_* are the POI,
     * ZGUIDE_TRAVEL_TYPE is "travel type###guide sku###destination id###departure airport".
     */
    public static Cursor queryVisits(int dayNumber, int tripPk, SqlDatabase db) {
        return db.rawQuery("SELECT zvisit.z_pk AS _id, zperiodtype.zidmtrip AS ZPERIODTYPE_ZIDMTRIP,"
                + " zperiodtype.zname AS ZPERIODTYPE_ZNAME, zperiodtype.zisaccommodation AS ZPERIODTYPE_ZISACCOMMODATION,"
                + " zvisit.zperiodtype AS ZVISIT_ZPERIODTYPE, zvisit.zdaynumber AS ZVISIT_ZDAYNUMBER,"
                + " zvisit.zorderinperiod AS ZVISIT_ZORDERINPERIOD, zvisit.zvisit_duration AS ZVISIT_ZVISIT_DURATION,"
                + " zvisit.zstart_time AS ZVISIT_ZSTART_TIME, zvisit.zcomments AS ZVISIT_ZCOMMENTS,"
                + " zvisit.zreservation_code AS ZVISIT_ZRESERVATION_CODE, zvisit.ztype_of_room AS ZVISIT_ZTYPE_OF_ROOM,"
                + " zvisit.ztags AS ZVISIT_ZTAGS, zvisit.zisoptionel AS ZVISIT_ZISOPTIONEL, zvisit.zbooking_url AS ZVISIT_ZBOOKING_URL,"
                + " zvisit.zcreatorid AS ZVISIT_ZCREATORID, zvisit.zdata AS ZVISIT_ZDATA, zvisit.ztype AS ZTYPE,"
                + " A.zidmtrip AS ZA_ZIDMTRIP, A.zidshare AS ZA_ZIDSHARE, A.zname AS ZA_ZNAME, A.zrating AS ZA_ZRATING,"
                + " A.zlatitude AS ZA_ZLATITUDE, A.zlongitude AS ZA_ZLONGITUDE, A.zmunicipality AS ZA_ZMUNICIPALITY,"
                + " A.zvisited AS ZA_ZVISITED, (CASE WHEN A.zidmtrip>0 OR A.zidshare>0 THEN 1 ELSE 0 END) AS ZA_REVIEWABLE,"
                + " (SELECT P.zimagefilename" + POI_PICTURES + " ORDER BY P.zidmtrip LIMIT 1) || '###' || (SELECT count(*)" + POI_PICTURES + ") AS ZA_ZPICTURE,"
                + " (SELECT group_concat(P.zimagefilename, '###')" + POI_PICTURES + ") AS ZPICTURE_CURSOR,"
                + " (SELECT group_concat(R.ztopoi) FROM zpoirelation R WHERE R.zfrompoi=A.zidmtrip) AS ZPOI_RELATED_CURSOR,"
                + " zcategory.zname AS ZCATEGORY_ZNAME, zcategory.zsymbol AS ZCATEGORY_ZSYMBOL,"
                + " zsubject.zidmtrip AS ZSUBJECT_ZIDMTRIP, zsubject.zsymbol AS ZSYMBOL, zsubject.zcolor AS ZA_MAINCOLOR,"
                + " cityarea.zname AS ZCITYAREA_ZNAME,"
                + " (SELECT D.ztexthtml FROM zdescription D WHERE A.zidmtrip>0 AND D.zpoi=A.zidmtrip ORDER BY CASE WHEN D.zlanguage=? THEN 0 ELSE 1 END LIMIT 1) AS ZDESCRIPTION_POI_ZTEXTHTML,"
                + " (SELECT D.ztexthtml FROM zdescription D WHERE A.zidshare>0 AND D.zpoiidshare=A.zidshare LIMIT 1) AS ZDESCRIPTION_POISHARE_ZTEXTHTML,"
                + " (SELECT ifnull(zvoyage.ztraveltype,'') || '###' || ifnull(DS.zguidesku,'') || '###' || DS.zidmtrip || '###' || ifnull(DS.zdeparture_iata,'')"
                + " FROM zdestinations DS LEFT JOIN zvoyage ON zvoyage.zidmtrip=DS.zvoyageid WHERE ztrip.zidshare>0 AND DS.zmaintrip=ztrip.zidshare LIMIT 1) AS ZGUIDE_TRAVEL_TYPE"
                + " FROM ztrip JOIN zguide ON zguide.zisselected=1"
                + " JOIN ZPERIODTYPECONFITEM PC ON PC.ZPERIODTYPECONF=zguide.ZPERIODTYPECONF"
                + " JOIN zperiodtype ON zperiodtype.zidmtrip=PC.ZPERIODTYPE"
                + " LEFT JOIN zvisit ON zvisit.ztrip=ztrip.z_pk AND zvisit.zdaynumber=? AND zvisit.zperiodtype=zperiodtype.zidmtrip"
                + " LEFT JOIN ZPOI A ON CASE WHEN zvisit.zpoi>0 THEN A.zidmtrip=zvisit.zpoi"
                + " ELSE CASE WHEN zvisit.zpoiidshare>0 THEN A.zidshare=zvisit.zpoiidshare ELSE A.zidlocal=zvisit.zpoiidlocal END END"
                + " LEFT JOIN zcategory ON zcategory.zidmtrip=A.zcategory"
                + " LEFT JOIN zsubject ON zsubject.zidmtrip=A.zsubject"
                + " LEFT JOIN zcity cityarea ON cityarea.zidmtrip=A.zcityarea"
                + " WHERE ztrip.z_pk=? ORDER BY PC.zposition, zvisit.zorderinperiod",
                new String[]{AppSettings.getLanguageCode(db.context), String.valueOf(dayNumber), String.valueOf(tripPk)});
    }

    /** True when the row's POI is marked visited. */
    public static boolean isVisited(int userId, Cursor cursor) {
        return SqlDatabase.getInt(cursor, "ZA_ZVISITED") == 1;
    }

    /** Removes the visits of the trip's current day and period; true when one was removed. */
    public static boolean removeVisits(int tripPk, SqlDatabase db) {
        return db.delete("zvisit", "ztrip=? AND zdaynumber=(SELECT zcurrentdaynumber FROM ztrip WHERE z_pk=?)"
                + " AND zperiodtype=(SELECT zcurrentperiod FROM ztrip WHERE z_pk=?)",
                new String[]{String.valueOf(tripPk), String.valueOf(tripPk), String.valueOf(tripPk)}) > 0;
    }

    /**
     * Takes the POI (ZPOI key) out of the trip's day and period (the delete on the trip map); true
     * when a visit was removed. markDeleted flags the POI ZMANUALLYDELETEDFROMTRIP, usedInTrip
     * rebuilds its ZUSEDINTRIP and touch stamps the trip's ZUPDATEDAT.
     */
    public static boolean updateVisit(int poiPk, int dayNumber, int periodTypeId, boolean remove, boolean markDeleted,
                                      int tripPk, boolean usedInTrip, boolean touch, SqlDatabase db) {
        String poi = String.valueOf(poiPk);
        String ofPoi = " (zpoi IN (SELECT zidmtrip FROM zpoi WHERE z_pk=? AND zidmtrip>0)"
                + " OR zpoiidshare IN (SELECT zidshare FROM zpoi WHERE z_pk=? AND zidshare>0))";
        boolean removed = remove && db.delete("zvisit", "ztrip=? AND zdaynumber=? AND zperiodtype=? AND" + ofPoi,
                new String[]{String.valueOf(tripPk), String.valueOf(dayNumber), String.valueOf(periodTypeId), poi, poi}) > 0;
        if (markDeleted) {
            db.executeStatement("UPDATE zpoi SET zmanuallydeletedfromtrip=1 WHERE z_pk=?", new String[]{poi});
        }
        if (usedInTrip) {
            db.executeStatement("UPDATE zpoi SET zusedintrip=(SELECT count(*)>0 FROM zvisit WHERE" + ofPoi + ") WHERE z_pk=?",
                    new String[]{poi, poi, poi});
        }
        if (touch && removed) {
            db.executeStatement("UPDATE ztrip SET zupdatedat=? WHERE z_pk=?",
                    new String[]{String.valueOf(System.currentTimeMillis() / 1000), String.valueOf(tripPk)});
        }
        return removed;
    }

    /**
     * Swaps the visit with its neighbour in the same day and period: step -1 one place earlier,
     * 1 one place later; false when it is already first (last).
     */
    public static boolean moveVisit(int visitId, int step, SqlDatabase db) {
        String id = String.valueOf(visitId);
        String otherId;
        String order;
        String otherOrder;
        try (Cursor c = db.rawQuery("SELECT n.z_pk, n.zorderinperiod, v.zorderinperiod FROM zvisit v JOIN zvisit n"
                + " ON n.ztrip=v.ztrip AND n.zdaynumber=v.zdaynumber AND n.zperiodtype=v.zperiodtype"
                + " AND n.zorderinperiod" + (step < 0 ? "<" : ">") + "v.zorderinperiod"
                + " WHERE v.z_pk=? ORDER BY n.zorderinperiod " + (step < 0 ? "DESC" : "ASC") + " LIMIT 1", new String[]{id})) {
            if (!c.moveToFirst()) return false;
            otherId = c.getString(0);
            otherOrder = c.getString(1);
            order = c.getString(2);
        }
        db.executeStatement("UPDATE zvisit SET zorderinperiod=? WHERE z_pk=?", new String[]{otherOrder, id});
        db.executeStatement("UPDATE zvisit SET zorderinperiod=? WHERE z_pk=?", new String[]{order, otherId});
        return true;
    }

    /** Removes one visit (ZVISIT key); true when it was there. */
    public static boolean removeVisit(int visitId, SqlDatabase db) {
        return db.delete("zvisit", "z_pk=?", new String[]{String.valueOf(visitId)}) > 0;
    }

    /**
     * Adds a free text (a visit of type free_text with the text as comments) to the day of the
     * trip, last in the first period of the selected guide.
     */
    public static boolean addFreeText(String text, int dayNumber, int tripPk, SqlDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ZTYPE", "free_text");
        values.put("ZCOMMENTS", text);
        return addVisit(values, dayNumber, tripPk, db);
    }

    /** Adds the place (ZIDMTRIP) as a visit to the day of the trip, placed as addFreeText places a text. */
    public static boolean addPlace(int poiId, int dayNumber, int tripPk, SqlDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ZTYPE", "general");
        values.put("ZPOI", poiId);
        return addVisit(values, dayNumber, tripPk, db);
    }

    private static boolean addVisit(ContentValues values, int dayNumber, int tripPk, SqlDatabase db) {
        int period;
        try (Cursor c = db.rawQuery("SELECT PC.ZPERIODTYPE FROM zguide JOIN ZPERIODTYPECONFITEM PC"
                + " ON PC.ZPERIODTYPECONF=zguide.ZPERIODTYPECONF WHERE zguide.zisselected=1 ORDER BY PC.zposition LIMIT 1", null)) {
            if (!c.moveToFirst()) return false;
            period = c.getInt(0);
        }
        int order;
        try (Cursor c = db.rawQuery("SELECT ifnull(max(zorderinperiod),0)+1 FROM zvisit WHERE ztrip=? AND zdaynumber=? AND zperiodtype=?",
                new String[]{String.valueOf(tripPk), String.valueOf(dayNumber), String.valueOf(period)})) {
            order = c.moveToFirst() ? c.getInt(0) : 1;
        }
        values.put("ZTRIP", tripPk);
        values.put("ZDAYNUMBER", dayNumber);
        values.put("ZPERIODTYPE", period);
        values.put("ZORDERINPERIOD", order);
        values.put("ZCREATORID", AppSettings.getUserId(db.context));
        return db.insert("zvisit", values) > 0;
    }
}
