package com.velbevik.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.MtripDatabase;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.offline.FileStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * POI pictures (ZPICTURE) of the guides: which are stored, downloaded (ZISDOWNLOADED) or missing.
 */
public final class PictureQueries {

    private PictureQueries() {
    }

    /** Pictures of the POIs in the cities of the guide with the sku (a bound argument). */
    private static final String GUIDE_PICTURES = " FROM ZPICTURE JOIN ZPOI ON ZPOI.ZIDMTRIP=ZPICTURE.ZPOI"
            + " JOIN ZCITY ON ZCITY.ZIDMTRIP=ZPOI.ZCITY JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE"
            + " WHERE ZGUIDE.ZSKU=? AND ifnull(ZPICTURE.ZIMAGEFILENAME,'')!=''";

    /** Join from ZPICTURE to its POI. */
    public static String getPoiJoin() {
        return " LEFT JOIN ZPOI ON ZPOI.ZIDMTRIP=ZPICTURE.ZPOI ";
    }

    /**
     * Media of the guide still to download: rows of (type, file name, id). Offline trips skip
     * pictures; maps-optional guides have no other media.
     */
    public static Cursor queryMissingMedia(String guideSku, boolean offlineTrip, boolean mapsOptional, SqlDatabase db) {
        return db.rawQuery("SELECT 'picture', ZPICTURE.ZIMAGEFILENAME, ZPICTURE.ZIDMTRIP" + GUIDE_PICTURES
                + " AND ifnull(ZPICTURE.ZISDOWNLOADED,0)=0" + (offlineTrip ? " AND 1=0" : ""), new String[]{guideSku});
    }

    /** Marks the picture as downloaded (graphics have no rows to mark). */
    public static void markDownloaded(String type, int id, SqlDatabase db) {
        if ("picture".equalsIgnoreCase(type)) {
            db.executeStatement("UPDATE ZPICTURE SET ZISDOWNLOADED=1 WHERE ZIDMTRIP=?", new String[]{String.valueOf(id)});
        }
    }

    public static boolean hasPictures(SqlDatabase db, String guideSku) {
        try (Cursor c = db.rawQuery("SELECT 1" + GUIDE_PICTURES + " LIMIT 1", new String[]{guideSku})) {
            return c.moveToFirst();
        }
    }

    public static boolean arePicturesDownloaded(SqlDatabase db, String guideSku) {
        try (Cursor c = db.rawQuery("SELECT 1" + GUIDE_PICTURES + " AND ifnull(ZPICTURE.ZISDOWNLOADED,0)=0 LIMIT 1", new String[]{guideSku})) {
            return !c.moveToFirst();
        }
    }

    /** True when nothing is left to download (pictures do not count for offline trips). */
    public static boolean hasAllMedia(SqlDatabase db, String guideSku, boolean offlineTrip) {
        return offlineTrip || arePicturesDownloaded(db, guideSku);
    }

    public static boolean hasPicture(SqlDatabase db, String fileName) {
        return db.hasRows("ZPICTURE", "ZIMAGEFILENAME=?", new String[]{fileName});
    }

    /** File name of the selected guide's first picture, null when none. */
    public static String getPictureFileName(SqlDatabase db) {
        try (Cursor c = db.rawQuery("SELECT ZPICTURE.ZIMAGEFILENAME FROM ZPICTURE JOIN ZPOI ON ZPOI.ZIDMTRIP=ZPICTURE.ZPOI"
                + " JOIN ZCITY ON ZCITY.ZIDMTRIP=ZPOI.ZCITY JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE AND ZGUIDE.ZISSELECTED=1"
                + " WHERE ifnull(ZPICTURE.ZIMAGEFILENAME,'')!='' ORDER BY ZPICTURE.ZIDMTRIP LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Deletes the picture files of the guides in the quoted sku list (their rows go with the guide). */
    public static void cleanupPictures(String quotedSkus, MtripDatabase db, boolean deleteFiles) {
        if (!deleteFiles) {
            return;
        }
        String dir = FileStorage.getInstance(db.context).getPicturesDirectory() + "/";
        try (Cursor c = db.rawQuery("SELECT ZPICTURE.ZIMAGEFILENAME FROM ZPICTURE JOIN ZPOI ON ZPOI.ZIDMTRIP=ZPICTURE.ZPOI"
                + " JOIN ZCITY ON ZCITY.ZIDMTRIP=ZPOI.ZCITY JOIN ZGUIDE ON ZGUIDE.ZIDMTRIP=ZCITY.ZGUIDE"
                + " WHERE ZGUIDE.ZSKU IN (" + quotedSkus + ") AND ifnull(ZPICTURE.ZIMAGEFILENAME,'')!=''", null)) {
            while (c.moveToNext()) {
                new File(dir + c.getString(0)).delete();
            }
        }
    }

    /** Replaces the pictures of the server's POI with its "pictures" (id, file_name, url). */
    public static void savePictures(PoiDao poi, SqlDatabase db) {
        JSONArray pictures = poi.json == null ? null : poi.json.optJSONArray("pictures");
        if (pictures == null) {
            return;
        }
        db.delete("ZPICTURE", "ZPOIIDSHARE=?", new String[]{String.valueOf(poi.shareId)});
        for (int i = 0; i < pictures.length(); i++) {
            JSONObject picture = pictures.optJSONObject(i);
            if (picture == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("ZIDMTRIP", picture.optInt("id"));
            values.put("ZPOIIDSHARE", poi.shareId);
            values.put("ZIMAGEFILENAME", picture.optString("file_name"));
            values.put("ZURL", picture.optString("url"));
            db.insert("ZPICTURE", values);
        }
    }
}
