package com.velbevik.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.ReviewRecord;
import com.velbevik.tools.AppSettings;

import java.util.ArrayList;

/** The user's reviews of the POIs of the main voyage (ZUSERREVIEW). */
public final class ReviewQueries {

    private ReviewQueries() {
    }

    public static ArrayList<ReviewRecord> getUserReviews(SqlDatabase db) {
        ArrayList<ReviewRecord> reviews = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT ZIDSHARE, ZPOIIDSHARE, ZRATING, ZTEXT, ZUPDATEDAT, ZUSERID, ZVOYAGEID FROM ZUSERREVIEW"
                + " WHERE ZUSERID=? AND ZVOYAGEID=?", new String[]{String.valueOf(AppSettings.getUserId(db.context)),
                String.valueOf(VoyageQueries.getMainVoyageId(db))})) {
            while (c.moveToNext()) {
                ReviewRecord r = new ReviewRecord();
                r.idShare = c.getInt(0);
                r.poiIdShare = c.getInt(1);
                r.rating = c.getFloat(2);
                r.text = c.getString(3);
                r.updatedAt = c.getLong(4);
                r.userId = c.getInt(5);
                r.voyageId = c.getInt(6);
                reviews.add(r);
            }
        }
        return reviews;
    }

    /** True when a POI visited today in the main trip has no review by the user yet. */
    public static boolean hasPendingReviews(SqlDatabase db) {
        try (Cursor c = queryPendingReviews(db)) {
            return c.moveToFirst();
        }
    }

    /** Today's visits of the main trip whose POI has no review by the user yet: visit key (Z_PK) and POI name. */
    public static Cursor queryPendingReviews(SqlDatabase db) {
        return db.rawQuery("SELECT zvisit.z_pk, ZPOI.ZNAME FROM zvisit JOIN ztrip ON ztrip.z_pk=zvisit.ztrip AND ztrip.zismain=1"
                + " AND zvisit.zdaynumber=ztrip.zcurrentdaynumber"
                + " JOIN ZPOI ON CASE WHEN zvisit.zpoi>0 THEN ZPOI.ZIDMTRIP=zvisit.zpoi ELSE ZPOI.ZIDSHARE=zvisit.zpoiidshare END"
                + " WHERE NOT EXISTS (SELECT 1 FROM ZUSERREVIEW WHERE ZUSERREVIEW.ZPOIIDSHARE=ZPOI.ZIDSHARE AND ZUSERREVIEW.ZUSERID=?)"
                + " ORDER BY zvisit.zperiodtype, zvisit.zorderinperiod", new String[]{String.valueOf(AppSettings.getUserId(db.context))});
    }

    /** Stores the user's rating and text for the POI of the visit (ZVISIT key); false when it has no shared POI. */
    public static boolean saveVisitReview(int visitId, float rating, String text, SqlDatabase db) {
        int poiIdShare;
        try (Cursor c = db.rawQuery("SELECT ZPOI.ZIDSHARE FROM zvisit JOIN ZPOI ON CASE WHEN zvisit.zpoi>0"
                + " THEN ZPOI.ZIDMTRIP=zvisit.zpoi ELSE ZPOI.ZIDSHARE=zvisit.zpoiidshare END WHERE zvisit.z_pk=? LIMIT 1",
                new String[]{String.valueOf(visitId)})) {
            poiIdShare = c.moveToFirst() ? c.getInt(0) : 0;
        }
        if (poiIdShare <= 0) return false;
        ContentValues values = new ContentValues();
        values.put("ZPOIIDSHARE", poiIdShare);
        values.put("ZRATING", rating);
        values.put("ZTEXT", text);
        values.put("ZUPDATEDAT", System.currentTimeMillis());
        values.put("ZUSERID", AppSettings.getUserId(db.context));
        values.put("ZVOYAGEID", VoyageQueries.getMainVoyageId(db));
        return db.insert("ZUSERREVIEW", values) > 0;
    }
}
