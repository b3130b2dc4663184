package com.velbevik.offline.query;

import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;

import java.util.ArrayList;

/**
 * POI rows of a trip for the map and lists, with the trip row columns (ZA_*, ZVISIT_*, ...).
 */
public final class PoiQueryBuilder {

    private final StringBuilder where = new StringBuilder(" WHERE ZPOI.ZISACTIVE=1");
    private final ArrayList<String> args = new ArrayList<>();
    private SqlDatabase db;

    /**
     * Only the trip, period and day filters are used by the callers (the map of the trip session);
     * the other filters are passed empty.
     *
     * @param tripId      POIs visited in this trip (-1: all)
     * @param dayNumber   visits on this trip day (-1: all)
     * @param periodType  visits in this period of the day (-1: all)
     */
    public PoiQueryBuilder withFilter(int subjectId, int categoryId, String search, int tripId, String cityIds,
                                      String areaIds, String tagIds, String guideSku, int dayNumber, int periodType,
                                      String orderBy, boolean favorites, boolean hiddenToo, Double latitude,
                                      Double longitude, SqlDatabase db) {
        this.db = db;
        if (tripId > 0) add(" AND ZVISIT.ZTRIP=?", tripId);
        if (periodType >= 0) add(" AND ZVISIT.ZPERIODTYPE=?", periodType);
        if (dayNumber >= 0) add(" AND ZVISIT.ZDAYNUMBER=?", dayNumber);
        return this;
    }

    private void add(String clause, Object value) {
        where.append(clause);
        args.add(String.valueOf(value));
    }

    public Cursor query() {
        return db.rawQuery("SELECT ZPOI.Z_PK AS _id, ZPOI.ZRATING AS ZA_ZRATING, ZPOI.ZNAME AS ZA_ZNAME,"
                + " ZPOI.ZPICTURE AS ZA_ZPICTURE, ZCATEGORY.ZNAME AS ZCATEGORY_ZNAME,"
                + " ZVISIT.ZDAYNUMBER AS ZVISIT_ZDAYNUMBER, ZVISIT.ZPERIODTYPE AS ZVISIT_ZPERIODTYPE,"
                + " ZPOI.ZLATITUDE AS ZA_ZLATITUDE, ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE,"
                + " ZVISIT.ZORDERINPERIOD AS ZVISIT_ZORDERINPERIOD, ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP,"
                + " ZCITYAREA.ZNAME AS ZCITYAREA_ZNAME, ZPOI.ZSUBJECT AS ZA_ZSUBJECT, ZPOI.ZVISITED AS ZA_ZVISITED,"
                + " ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP, ZSUBJECT.ZSYMBOL AS ZSYMBOL, ZSUBJECT.ZCOLOR AS ZA_MAINCOLOR,"
                + " ZVISIT.ZTYPE AS ZTYPE, ZVISIT.ZSTART_TIME AS ZVISIT_ZSTART_TIME, ZPERIODTYPE.ZNAME AS ZPERIODTYPE_ZNAME,"
                + " NULL AS ZA_HAS_YELP"
                + " FROM ZVISIT JOIN ZPOI ON (ZPOI.ZIDMTRIP=ZVISIT.ZPOI OR ZPOI.ZIDSHARE=ZVISIT.ZPOIIDSHARE)"
                + " LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY"
                + " LEFT JOIN ZCITY ZCITYAREA ON ZCITYAREA.ZIDMTRIP=ZPOI.ZCITYAREA"
                + " LEFT JOIN ZSUBJECT ON ZSUBJECT.ZIDMTRIP=ZPOI.ZSUBJECT"
                + " LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.ZIDMTRIP=ZVISIT.ZPERIODTYPE"
                + " LEFT JOIN ZGUIDE ON ZGUIDE.ZISSELECTED=1"
                + " LEFT JOIN ZPERIODTYPECONFITEM PC ON PC.ZPERIODTYPECONF=ZGUIDE.ZPERIODTYPECONF AND PC.ZPERIODTYPE=ZVISIT.ZPERIODTYPE"
                + where + " ORDER BY ZVISIT.ZDAYNUMBER, PC.ZPOSITION, ZVISIT.ZORDERINPERIOD", args.toArray(new String[0]));
    }
}
